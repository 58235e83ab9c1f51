/*
 * Shows the page named by the "url" intent extra after passing it through OkHttpFactory.rewrite.
 * The title bar starts empty with a back button and is filled from each title the page reports,
 * and navigation stays inside this WebView. initTitleBar stores the title bar in a field so the
 * chrome client can update it later.
 */
package com.zennevel.mall.setting.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.inject.view.ViewId;
import app.util.OkHttpFactory;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseActivity;
import com.zennevel.mall.common.widget.TitleBar;

/**
 * 网页（标题取自网页）
 */
@SuppressLint("NonConstantResourceId")
public class WebViewActivity extends BaseActivity {

    @ViewId(R.id.web_view)
    public WebView webView;

    /**
     * Set in initTitleBar and read by the title callback below.
     */
    public TitleBar titleBar;

    @Override
    public void initTitleBar() {
        titleBar = findViewById(R.id.titlebar);
        titleBar.setTitleAndBack("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Called for each title the page reports, replacing the empty title with the
                // latest one.
                titleBar.setTitle(title);
            }
        });
        // 页面跳转留在本WebView内
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(OkHttpFactory.rewrite(getIntent().getStringExtra("url")));
    }
}
