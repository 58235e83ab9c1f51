/*
 * Top bar of the product detail page whose setAlpha is overridden to fade only the background and
 * the tab strip. The value is kept in fade, getAlpha returns it, and onSetAlpha stops the
 * framework from dimming the whole view, so back and share stay fully drawn. Tab visibility
 * depends on both loading and fade and is recomputed by updateTabs whenever either changes.
 * Callers drive it by calling setAlpha from scroll progress and setPosition from the section in
 * view.
 */
package com.zennevel.mall.mall.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zennevel.mall.R;

/**
 * 商品详情页顶部栏: 返回、分享和三个分区标签 (0 商品, 1 评价, 2 详情).
 * 压在页面顶部, 随滚动由透明渐变为白色; 透明时返回/分享带深色圆底, 标签隐藏.
 */
public class ProductDetailHeader extends FrameLayout {

    public View back;
    public View share;
    public View tabLayout;
    public TextView[] tabs;
    /**
     * Index of the highlighted tab; it is not range-checked, and a value outside 0 to 2 highlights
     * none.
     */
    public int position = 0;
    /**
     * Starts true, so the tabs stay hidden until setLoading(false) is called.
     */
    public boolean loading = true;
    /**
     * 当前透明度. View 自身的 alpha 保持 1 (返回/分享始终可见), getAlpha 返回这个值.
     */
    public float fade = 0f;

    public ProductDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_product_detail_header, this);
        back = findViewById(R.id.back);
        share = findViewById(R.id.share);
        tabLayout = findViewById(R.id.detail_header_tabs);
        tabs = new TextView[]{
                findViewById(R.id.gotoTop),
                findViewById(R.id.gotoComment),
                findViewById(R.id.gotoGoods)
        };
        // Initial highlight of the first tab; the tabs array must exist before this and before
        // setAlpha.
        setPosition(0);
        // 初始为透明样式 (页面在顶部时不会触发滚动回调)
        setAlpha(0f);
    }

    /**
     * 高亮对应分区的标签: 0 商品, 1 评价, 2 详情.
     */
    public void setPosition(int position) {
        this.position = position;
        for (int i = 0; i < tabs.length; i++) {
            boolean selected = i == position;
            tabs[i].setSelected(selected);
            tabs[i].setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    public int getPosition() {
        return position;
    }

    /**
     * 加载中隐藏分区标签, 数据到达后再显示.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        updateTabs();
    }

    /**
     * 点击交给返回、分享和三个标签, 不给整个头部.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        back.setOnClickListener(listener);
        share.setOnClickListener(listener);
        for (TextView tab : tabs) {
            tab.setOnClickListener(listener);
        }
    }

    /**
     * 只淡入背景和标签, 返回/分享一直可见.
     */
    @Override
    public void setAlpha(float alpha) {
        // View 的构造函数可能在子控件创建前调用 (xml 里的 android:alpha)
        if (tabs == null) return;
        // Out-of-range input is clamped, e.g. 1.4 is treated as 1 and -0.2 as 0.
        if (alpha < 0f) alpha = 0f;
        if (alpha > 1f) alpha = 1f;
        fade = alpha;
        // Alpha scaled to a byte for the white background, e.g. 0.5 gives 127 and 1 gives 255.
        int a = (int) (alpha * 255);
        super.setBackgroundColor(Color.argb(a, 255, 255, 255));
        // Back and share switch to their selected state below halfway, e.g. 0.49 is selected and
        // 0.5 is not.
        boolean transparent = alpha < 0.5f;
        back.setSelected(transparent);
        share.setSelected(transparent);
        tabLayout.setAlpha(alpha);
        // 透明时头部不拦截触摸, 让下面的图片可以滑动
        setClickable(alpha > 0f);
        updateTabs();
    }

    @Override
    public float getAlpha() {
        return fade;
    }

    /**
     * 透明度已由 setAlpha 画在背景和标签上; 软件绘制时系统按 getAlpha 给整个头部加透明层,
     * 这里返回 true 阻止它, 否则返回/分享也会被隐藏.
     */
    @Override
    protected boolean onSetAlpha(int alpha) {
        return true;
    }

    public final void updateTabs() {
        // Tabs show only after loading ends and the header is not fully transparent; INVISIBLE
        // keeps their space in the layout.
        tabLayout.setVisibility(!loading && fade > 0f ? VISIBLE : INVISIBLE);
    }
}
