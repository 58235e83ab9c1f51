/*
 * Renders a product card inside a helpdesk chat conversation. onInflatView inflates the row
 * layout, onFindViewById binds the title, image, description and price views, and onSetUpView
 * fills them from the message's visitor track. Only tracks of type EMCustomTrack are rendered; any
 * other track leaves the views unchanged. Tapping the bubble shows a toast.
 */
package com.zennevel.mall.mall.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.DensityUtils;
import app.util.ToastUtils;

import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.widget.chatrow.ChatRow;
import com.hyphenate.helpdesk.model.MessageHelper;
import com.hyphenate.helpdesk.model.VisitorTrack;
import com.zennevel.mall.R;
import com.zennevel.mall.util.GlideUtils;

/**
 * 描述:咨询页面的产品信息行
 */
public class ChatProductRow extends ChatRow {

    public TextView titleView;
    public ImageView imageView;
    public TextView descView;
    public TextView priceView;
    public final Context context;

    public ChatProductRow(Context context, Message message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        this.context = context;
    }

    /**
     * Gives the first character of the price 12dp text and the rest 18dp, so for "¥199" the symbol
     * is small and "199" large; the price needs at least one character because the first span
     * covers index 0 to 1.
     */
    public final Spanned buildPriceText(VisitorTrack track) {
        SpannableString string = new SpannableString(track.getPrice());
        string.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(context, 12)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(context, 18)), 1, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }

    @Override
    public void onBubbleClick() {
        ToastUtils.showToast(context, "您点击了消息");
    }

    @Override
    public void onFindViewById() {
        titleView = findViewById(R.id.mid_productRow_title);
        imageView = findViewById(R.id.mid_productRow_image);
        descView = findViewById(R.id.mid_productRow_desc);
        priceView = findViewById(R.id.mid_productRow_price);
    }

    @Override
    public void onInflatView() {
        inflater.inflate(R.layout.mall_id_product_row, this);
    }

    @Override
    public void onSetUpView() {
        // The view fields are null until onFindViewById has run, so this method relies on it
        // having run first.
        VisitorTrack visitorTrack = MessageHelper.getVisitorTrack(message);
        if(visitorTrack instanceof EMCustomTrack) {
            EMCustomTrack track = (EMCustomTrack) visitorTrack;

            titleView.setText(track.getTitle());
            descView.setText(track.getDesc());

            // The product image is loaded with corners rounded by 3dp.
            GlideUtils.loadRoundImage(imageView, track.getImageUrl(), DensityUtils.dpToPx(context, 3));
            priceView.setText(buildPriceText(track));
        }
    }

    @Override
    public void onUpdateView() {

    }
}
