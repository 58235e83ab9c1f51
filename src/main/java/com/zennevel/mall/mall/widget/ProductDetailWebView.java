/*
 * Shows a product's rich-text description by wrapping the simpleDesc and details markup in a fixed
 * HTML page and loading it from a string. The view takes no touches at all, so it only displays
 * content and leaves gestures to its parent.
 */
package com.zennevel.mall.mall.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zennevel.mall.entity.JSONObject;

public class ProductDetailWebView extends WebView {
    public ProductDetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    /**
     * Both strings are inserted as markup, not escaped, so their tags render; simpleDesc goes in a
     * div above details.
     */
    public final String buildHtml(String details, String simpleDesc) {
        StringBuilder html = new StringBuilder();
        // The inline script runs once when parsed, after the body content, and sets every img to
        // width 100% and height auto so images fit inside the body's 15px side padding.
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta http-equiv=\"Cache-Control\" content=\"no-cache, no-store, must-revalidate\" /><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, minimum-scale=1, user-scalable=no\"><title>商品详情</title><style type=\"text/css\">html,body {")
                .append("width: 100%;")
                .append("height: auto;")
                .append("padding: 0;")
                .append("margin: 0;")
                .append("box-sizing: border-box;")
                .append("-webkit-box-sizing: border-box;")
                .append("background-color:white;")
                .append("}")
                .append("body{padding-left:15px;padding-right:15px;}")
                .append("</style></head>")
                .append("<body><p></p><div>")
                .append(simpleDesc)
                .append("<p></p></div>")
                .append(details)
                .append("</body><footer>")
                .append("<script type=\"text/javascript\">")
                .append("function setImage(){")
                .append("let images = document.getElementsByTagName(\"img\");")
                .append("for (var i = 0; i < images.length; i++) {")
                .append("let image = images[i];")
                .append("image.style.width = \"100%\";")
                .append("image.style.height = \"auto\";")
                .append("}")
                .append("};")
                .append("setImage();")
                .append("</script>")
                .append("</footer>")
                .append("</html>");
        return html.toString();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void initSettings() {
        WebSettings webSettings = getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        // JavaScript must stay on for the image-sizing script in buildHtml to run; access from
        // file URLs stays off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        // With caching off, each load requests resources anew instead of reusing cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setWebChromeClient(new WebChromeClient());
    }

    /**
     * The view hides only when both fields equal the empty string; if either has content, both are
     * loaded, with a null base URL.
     */
    public void setDetail(JSONObject detail) {
        String details = detail.getString("details");
        String simpleDesc = detail.getString("simpleDesc");
        if (TextUtils.equals(details, "") && TextUtils.equals(simpleDesc, "")) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            loadDataWithBaseURL(null, buildHtml(details, simpleDesc), "text/html; charset=UTF-8", "UTF-8", null);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super means the WebView never handles touches, so
        // scrolling and taps go back to the parent; onTouchEvent and onInterceptTouchEvent also
        // return false.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
