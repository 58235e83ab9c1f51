/*
 * WebView for the member centre that enables JavaScript and DOM storage and opens links inside
 * itself. On every scroll it turns the vertical offset into a title bar alpha from 0 to 255 over a
 * fixed distance and calls the listener only when that value changes.
 */
package com.zennevel.mall.mall.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.DensityUtils;

/**
 * 会员中心网页：开启 JS 和 DOM 存储，链接在本视图内打开；
 * 滚动时报告标题栏的透明度（0 在顶部，滚过固定距离后为 255）。
 */
public class VIPWebView extends WebView {

    /** 透明度从 0 到 255 所需的滚动距离（dp） */
    private static final float FADE_DISTANCE_DP = 150f;

    public OnAlphaListener alphaListener;
    /**
     * Fade distance in pixels, at least 1 so the division in onScrollChanged never divides by
     * zero.
     */
    public final int fadeDistance;
    /**
     * Starts at -1 so the first scroll always reports a value.
     */
    public int lastAlpha = -1;

    @SuppressLint("SetJavaScriptEnabled")
    public VIPWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fadeDistance = Math.max(1, DensityUtils.dpToPx(context, FADE_DISTANCE_DP));
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 不交给浏览器，在本视图内打开
        setWebViewClient(new WebViewClient());
    }

    public void setOnAlphaListener(OnAlphaListener listener) {
        this.alphaListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With a fade distance of 450px, t=225 gives 127, t=600 clamps to 255 and a negative
        // overscroll clamps to 0; the long math avoids overflow for very large offsets.
        int alpha = (int) Math.max(0L, Math.min(255L, (long) t * 255 / fadeDistance));
        if (alpha != lastAlpha) {
            lastAlpha = alpha;
            if (alphaListener != null) {
                alphaListener.onAlphaChanged(alpha);
            }
        }
    }

    public interface OnAlphaListener {
        void onAlphaChanged(int alpha);
    }
}
