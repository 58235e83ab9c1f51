/*
 * Bottom bar of the product detail page: init inflates five buttons into a horizontal row, and one
 * listener is spread across all of them. bind enables or disables the two purchase buttons from
 * the summed stock, setCollect and setCount update the collect label and the bag badge, and
 * isFastClick gives callers a debounce to check inside their listener. init fills the view fields,
 * so setOnClickListener and the setters rely on it having run, which the constructor guarantees.
 */
package com.zennevel.mall.mall.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.CollectionUtil;
import app.util.DensityUtils;

import com.zennevel.mall.R;
import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.entity.JSONObject;

/**
 * 商品详情页底部按钮: 客服、收藏、购物袋 (带数量角标)、加入购物袋、立即购买.
 */
public class ProductDetailBottomButtons extends LinearLayout {

    /**
     * 两次点击的最短间隔
     */
    public static final long FAST_CLICK_INTERVAL = 500;

    public TextView chatView;
    public TextView collectView;
    public View shopBagView;
    public TextView countView;
    public TextView addToCartView;
    public TextView buyNowView;
    /**
     * 上一次有效点击的时间, -1 表示还没有点击过
     */
    public long lastClickTime = -1;

    public ProductDetailBottomButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Sets a 50dp minimum height and white background before inflating the children into this
     * layout, then caches each child by id.
     */
    public final void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(DensityUtils.dpToPx(context, 50));
        // A background given in XML is kept; white is only the default.
        if (getBackground() == null) setBackgroundColor(0xFFFFFFFF);
        LayoutInflater.from(context).inflate(R.layout.view_product_detail_bottom, this);
        chatView = findViewById(R.id.chat);
        collectView = findViewById(R.id.collect);
        shopBagView = findViewById(R.id.shopBag);
        countView = findViewById(R.id.detail_shop_bag_count);
        addToCartView = findViewById(R.id.addToCart);
        buyNowView = findViewById(R.id.buyNow);
    }

    /**
     * 点击交给五个按钮, 不给整个布局.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener goes to the children only, so the listener has to tell the buttons apart by
        // which view was passed in.
        chatView.setOnClickListener(listener);
        collectView.setOnClickListener(listener);
        shopBagView.setOnClickListener(listener);
        addToCartView.setOnClickListener(listener);
        buyNowView.setOnClickListener(listener);
    }

    /**
     * 按总库存 (所有颜色所有尺码的 stock 之和) 启用或禁用两个购买按钮.
     */
    public void bind(JSONObject detailData) {
        JSONObject product = detailData.getJSONObject("product");
        JSONArray colorList = product.getJSONArray("colorList");
        // Sums stock over every size of every colour, e.g. one colour with sizes of 0 and 2 plus
        // another with 1 gives 3 and enables both buttons; all zeros disable them.
        int stock = 0;
        // A missing or empty colour list leaves stock at 0, which disables purchasing.
        if (CollectionUtil.isNotEmpty(colorList)) {
            for (int i = 0, size = colorList.size(); i < size; i++) {
                JSONArray colorSizeList = colorList.getJSONObject(i).getJSONArray("colorSizeList");
                for (int j = 0, len = colorSizeList.size(); j < len; j++) {
                    stock += colorSizeList.getJSONObject(j).getInt("stock");
                }
            }
        }
        boolean enable = stock > 0;
        addToCartView.setEnabled(enable);
        buyNowView.setEnabled(enable);
    }

    public void setCollect(boolean collect) {
        collectView.setSelected(collect);
        collectView.setText(collect ? "已收藏" : "收藏");
    }

    /**
     * 购物袋角标, 0 (或更少) 时隐藏
     */
    public void setCount(int count) {
        if (count > 0) {
            countView.setVisibility(VISIBLE);
            // Counts above 99 are capped in the text, e.g. 150 shows "99+".
            countView.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            countView.setVisibility(GONE);
        }
    }

    /**
     * 距上一次有效点击不到 500ms 时返回 true (这次不算有效点击).
     */
    public boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Only accepted clicks update lastClickTime: a click at 1000ms is accepted, one at 1300ms
        // is rejected without moving the mark, and one at 1600ms is accepted, so steady tapping
        // still lets one through every 500ms.
        if (lastClickTime >= 0 && now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
