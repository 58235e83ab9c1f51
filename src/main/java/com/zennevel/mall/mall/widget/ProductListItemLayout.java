/*
 * Renders one product card in a list, showing a rounded icon, title, formatted price and sales
 * count, all filled in by bind. Taps are caught on the first child, which carries the bound
 * product as its tag, and open the product detail screen.
 */
package com.zennevel.mall.mall.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.inject.view.ViewId;
import app.inject.view.ViewInjector;
import app.util.DensityUtils;
import app.util.ImageUrlUtils;
import app.util.Navigator;
import app.shop.core.util.PriceUtils;

import com.zennevel.mall.R;
import com.zennevel.mall.entity.JSONObject;
import com.zennevel.mall.util.GlideUtils;

/**
 * 商品列表item
 */
public class ProductListItemLayout extends FrameLayout implements View.OnClickListener {
    public Context context;
    @ViewId(R.id.image_icon)
    public ImageView icon;
    @ViewId(R.id.text_title)
    public TextView titleView;
    @ViewId(R.id.text_item_price)
    public TextView priceView;
    @ViewId(R.id.text_sales_count)
    public TextView salesView;

    public ProductListItemLayout(Context context) {
        super(context);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        int padding = DensityUtils.dpToPx(this.context, 2.5F);
        int paddingTopBottom = DensityUtils.dpToPx(this.context, 2);
        setPadding(padding, paddingTopBottom, padding, paddingTopBottom);
        LayoutInflater.from(this.context).inflate(R.layout.view_product_list_item, this);
        // Must follow inflate so the ids named in the @ViewId fields exist; the setEnabled calls
        // below rely on those fields being filled.
        ViewInjector.inject(this);
        icon.setEnabled(false);
        titleView.setEnabled(false);
        priceView.setEnabled(false);
        salesView.setEnabled(false);
    }

    public void bind(JSONObject product) {
        // With a null product nothing is updated, so a reused view keeps the previous product's
        // content, tag and listener.
        if (product != null) {
            GlideUtils.loadRoundImage(icon, ImageUrlUtils.resolve(product.getString("icon")), DensityUtils.dpToPx(this.context, 5));
            titleView.setText(product.getString("title"));
            priceView.setText(PriceUtils.formatPrice(context, product));
            salesView.setText("销量 ");
            salesView.append(String.valueOf(product.getInt("sales")));
            // onClick reads the product back from this tag, so the tag is set together with the
            // listener.
            getChildAt(0).setTag(product);
            getChildAt(0).setOnClickListener(this);
        }
        setEnabled(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setClickable(false);
    }

    @Override
    public void onClick(View v) {
        // Disabling the tapped view for 200ms ignores repeat taps in that window, so the detail
        // screen is not opened twice; the Handler posts to the looper of the calling thread.
        v.setEnabled(false);
        JSONObject product = (JSONObject) v.getTag();
        Navigator.openProductDetail(context, product);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 200);
    }
}
