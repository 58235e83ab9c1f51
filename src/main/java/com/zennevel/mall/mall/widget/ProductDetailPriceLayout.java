/*
 * Shows a product's price area on the detail page, choosing one of two forms in bindProduct: a
 * flash-sale block for product type 1, or otherwise a normal price line with an optional
 * struck-through comparison price. For flash sales, bindFlashSale compares the server's nowTime
 * with the product's start and end times. It stores a status label and a highlight flag in fields,
 * then starts a countdown whose ticks read those fields to redraw text_status. The countdown clock
 * is that server time, advanced locally by 1000 on each tick, and reaching the target notifies
 * actionListener.
 */
package com.zennevel.mall.mall.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.lib.core.base.listener.ItemClickListener;
import app.util.CollectionUtil;
import app.util.CountdownTimer;
import app.util.DensityUtils;
import app.util.NumberFormatUtils;

import com.zennevel.mall.R;
import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.entity.JSONObject;

/**
 * 商品详情页的商品价格信息布局
 */
public class ProductDetailPriceLayout extends FrameLayout {
    public Context context;
    /**
     * Holds at most one timer, since startCountDown stops and replaces any earlier one; null means
     * no countdown is running.
     */
    public CountdownTimer countDownTimer = null;
    /**
     * Server time taken from nowTime, in the same units as startTime and endTime; each tick adds
     * 1000 to it instead of reading the device clock.
     */
    public long currentTime;
    /**
     * May stay null; the tick checks for null before calling it.
     */
    public ItemClickListener<String> actionListener;
    /**
     * Label shown above the remaining time; bindFlashSale sets it before startCountDown because
     * each tick rebuilds text_status from it.
     */
    public String statusText;
    /**
     * True for the not-started, sold-out and ended states; on each tick it picks the highlight
     * status background and the 0xFF666666 text color, while false picks the normal background and
     * 0xFF754300.
     */
    public boolean highlighted = false;

    public ProductDetailPriceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_product_detail_price, this);
    }

    public void setActionListener(ItemClickListener<String> actionListener) {
        this.actionListener = actionListener;
    }

    public void bindProduct(JSONObject saleData) {
        // Hides every section and stops any countdown first, then shows only the one for this
        // product's type, so rebinding a different type leaves no stale section or timer running.
        hideAllChildren();
        cancelCountDown();
        // Both branches read their price fields from the nested product object, while nowTime and
        // userIsCollection sit on saleData itself.
        JSONObject product = saleData.getJSONObject("product");
        int type = product.getInt("type");
        if (type == 1) {
            findViewById(R.id.layout_flash_sale).setVisibility(VISIBLE);
            bindFlashSale(saleData);
        } else {
            findViewById(R.id.layout_normal_price).setVisibility(VISIBLE);
            TextView priceView = findViewById(R.id.text_price);
            priceView.setVisibility(VISIBLE);
            priceView.setText(buildPriceText(product));
            // image_new is shown exactly when minNewPrice is positive, which is the same test
            // buildPriceText uses to choose the main price.
            double minNewPrice = product.getDouble("minNewPrice");
            findViewById(R.id.image_new).setVisibility(minNewPrice > 0 ? VISIBLE : GONE);
            // The lower-price icon reflects userIsCollection at bind time; setLowerPrice can
            // change it later without a rebind.
            boolean userIsCollection = saleData.getBoolean("userIsCollection");
            ((ImageView) findViewById(R.id.image_lower_price)).setImageResource(userIsCollection ? R.drawable.ic_lower_price_selected : R.drawable.ic_lower_price);
        }
    }

    public void bindFlashSale(JSONObject saleData) {
        View layoutFlashSale = findViewById(R.id.layout_flash_sale);
        layoutFlashSale.setVisibility(VISIBLE);
        JSONObject product = saleData.getJSONObject("product");
        // nowTime seeds the local clock that the tick advances, and comparing it with startTime
        // and endTime picks one of four states.
        currentTime = saleData.getLong("nowTime");
        long startTime = product.getLong("startTime");
        long endTime = product.getLong("endTime");
        ImageView imageStatus = findViewById(R.id.image_status);
        TextView textCheapPrice = findViewById(R.id.text_cheap_price);
        TextView textFormerPrice = findViewById(R.id.text_former_price);
        // Example: nowTime 5000 and startTime 8000 give the not-started state, counting down to
        // 8000; nowTime equal to endTime still counts as running, because that test is <=.
        if (currentTime < startTime) {
            statusText = "距离开始";
            highlighted = true;
            imageStatus.setImageResource(R.drawable.ic_status_highlight);
            layoutFlashSale.setBackgroundResource(R.drawable.bg_product_detail_price_highlight);
            textCheapPrice.setText(buildCheapPriceText(product, true));
            textFormerPrice.setText(buildFormerPriceText(product, true));
            startCountDown(startTime);
        } else if (currentTime <= endTime) {
            // A running sale that is sold out still counts down to endTime, only with the
            // highlighted look and the sold-out label.
            if (isSoldOut(product)) {
                statusText = "商品已抢光";
                highlighted = true;
                imageStatus.setImageResource(R.drawable.ic_status_highlight);
                layoutFlashSale.setBackgroundResource(R.drawable.bg_product_detail_price_highlight);
                textCheapPrice.setText(buildCheapPriceText(product, true));
                textFormerPrice.setText(buildFormerPriceText(product, true));
                startCountDown(endTime);
            } else {
                statusText = "距离结束";
                highlighted = false;
                imageStatus.setImageResource(R.drawable.ic_status_normal);
                layoutFlashSale.setBackgroundResource(R.drawable.bg_product_detail_price_normal);
                textCheapPrice.setText(buildCheapPriceText(product, false));
                textFormerPrice.setText(buildFormerPriceText(product, false));
                startCountDown(endTime);
            }
        } else {
            // In the ended state no timer runs, so text_status is written here directly; in the
            // other states only the ticks write it.
            cancelCountDown();
            statusText = "活动已结束";
            ((TextView) findViewById(R.id.text_status)).setText(statusText);
            highlighted = true;
            imageStatus.setImageResource(R.drawable.ic_status_highlight);
            layoutFlashSale.setBackgroundResource(R.drawable.bg_product_detail_price_highlight);
            textCheapPrice.setText(buildCheapPriceText(product, true));
            textFormerPrice.setText(buildFormerPriceText(product, true));
        }
    }

    /**
     * whiteText = true draws the text white. The "¥" at index 0 is 13dp and the digits from index 1
     * are 20dp bold.
     */
    public final Spanned buildCheapPriceText(JSONObject product, boolean whiteText) {
        double cheapPrice = product.getDouble("cheapPrice");
        SpannableString s = new SpannableString("¥" + NumberFormatUtils.formatDecimal(cheapPrice));
        s.setSpan(new ForegroundColorSpan(whiteText ? Color.WHITE : 0xFFFAE2BF), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(context, 13)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(context, 20)), 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new StyleSpan(Typeface.BOLD), 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * Uses the same color rule as the cheap price, reads minFormerPrice and strikes through the
     * whole text; with no size span it keeps the TextView's own text size.
     */
    public final Spanned buildFormerPriceText(JSONObject product, boolean whiteText) {
        double formerPrice = product.getDouble("minFormerPrice");
        SpannableString s = new SpannableString("¥" + NumberFormatUtils.formatDecimal(formerPrice));
        s.setSpan(new ForegroundColorSpan(whiteText ? Color.WHITE : 0xFFFAE2BF), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new StrikethroughSpan(), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * Hides only the direct children, so the inner views of each section keep their own visibility
     * when that section is shown again.
     */
    public final void hideAllChildren() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.setVisibility(GONE);
        }
    }

    /**
     * time is the target moment in the same units as currentTime, and the listener redraws
     * text_status on each tick until currentTime reaches it.
     */
    public final void startCountDown(long time) {
        // Stops any running timer first, so two timers never advance currentTime together.
        if (countDownTimer != null) {
            countDownTimer.stop();
            countDownTimer = null;
        }
        countDownTimer = new CountdownTimer(context);
        countDownTimer.schedule(new CountdownTimer.TickListener() {
            @Override
            public void run() {
                // Example: with currentTime 10000 and time 13000, the first two ticks show 2000
                // and then 1000 remaining, and the third tick reaches 0 and stops.
                currentTime += 1000;
                long distance = time - currentTime;
                // At or past the target time the timer stops and the owner is told once through
                // actionListener, called with an empty string and position 0.
                if (distance <= 0) {
                    cancelCountDown();
                    if (actionListener != null) {
                        actionListener.onItemClick("", 0);
                    }
                } else {
                    TextView textStatus = findViewById(R.id.text_status);
                    // Background and text color follow highlighted as read at each tick, so they
                    // match the state set by the latest bind.
                    textStatus.setBackgroundResource(highlighted ? R.drawable.bg_product_detail_price_status_highlight : R.drawable.bg_product_detail_price_status_normal);
                    // Two lines of text: the status label, then the remaining time formatted by
                    // CountdownTimer.formatTime.
                    SpannableString s = new SpannableString(statusText + "\n" + CountdownTimer.formatTime((int) distance));
                    s.setSpan(new ForegroundColorSpan(highlighted ? 0xFF666666 : 0xFF754300), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textStatus.setText(s);
                }
            }
        }, 1000);
    }

    /**
     * Does nothing when no timer is held; bindProduct calls it before every rebind.
     */
    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.stop();
            countDownTimer = null;
        }
    }

    /**
     * Sums stock over every size of every color; an empty colorList leaves the sum at 0, and any
     * total of 0 or below counts as sold out.
     */
    public final boolean isSoldOut(JSONObject product) {
        JSONArray colorList = product.getJSONArray("colorList");
        int stock = 0;
        if (CollectionUtil.isNotEmpty(colorList)) {
            for (int i = 0, size = colorList.size(); i < size; i++) {
                JSONObject color = colorList.getJSONObject(i);
                JSONArray colorSizeList = color.getJSONArray("colorSizeList");
                for (int index = 0, len = colorSizeList.size(); index < len; index++) {
                    JSONObject colorSize = colorSizeList.getJSONObject(index);
                    stock += colorSize.getInt("stock");
                }
            }
        }
        return stock <= 0;
    }

    /**
     * Builds the normal price line: a 13dp ¥ and a 24dp bold amount, both 0xFFFF1122, then, when a
     * comparison price exists, two spaces and a 13dp grey struck-through price.
     */
    public final Spanned buildPriceText(JSONObject product) {
        double minNewPrice = product.getDouble("minNewPrice");
        double cheapPrice = product.getDouble("cheapPrice");
        // A positive minNewPrice becomes the main price and cheapPrice becomes the struck one;
        // otherwise cheapPrice is the main price and minFormerPrice is struck.
        double price = minNewPrice > 0 ? minNewPrice : cheapPrice;
        SpannableStringBuilder sb = new SpannableStringBuilder();
        SpannableString s;
        s = new SpannableString("¥");
        s.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(context, 13)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(0xFFFF1122), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(s);
        s = new SpannableString(NumberFormatUtils.formatDecimal(price));
        s.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(context, 24)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(0xFFFF1122), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(s);
        double former = product.getDouble("minFormerPrice");
        // Example (amounts pass through formatDecimal): minNewPrice 0, cheapPrice 99 and
        // minFormerPrice 129 give ¥99 then struck ¥129. minNewPrice 79 with the same values gives
        // ¥79 then struck ¥99. With minNewPrice and minFormerPrice both 0, only ¥99 appears.
        if (former > 0 || minNewPrice > 0) {
            sb.append(" ").append(" ");
            price = minNewPrice > 0 ? cheapPrice : former;
            s = new SpannableString("¥" + NumberFormatUtils.formatDecimal(price));
            s.setSpan(new ForegroundColorSpan(0xFF9A9A9A), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(context, 13)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new StrikethroughSpan(), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(s);
        }
        return sb;
    }

    /**
     * Click listeners set on this layout go only to the lower-price icon, not to the layout as a
     * whole.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        findViewById(R.id.image_lower_price).setOnClickListener(listener);
    }

    /**
     * Sets the icon with the same mapping bindProduct uses for userIsCollection.
     */
    public void setLowerPrice(boolean lowerPrice) {
        ((ImageView) findViewById(R.id.image_lower_price)).setImageResource(lowerPrice ? R.drawable.ic_lower_price_selected : R.drawable.ic_lower_price);
    }
}
