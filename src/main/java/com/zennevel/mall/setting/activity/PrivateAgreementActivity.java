/*
 * Shows the privacy policy in a WebView, and the page title replaces the empty title-bar text. The
 * exit button only closes the screen. The open button starts MainActivity, closes this screen and
 * records acceptance as an empty private.agreement.txt file in the cache directory. titleBar is
 * set in initTitleBar and is read whenever the WebView reports a page title.
 */
package com.zennevel.mall.setting.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.inject.view.ViewId;
import app.util.OkHttpFactory;

import com.zennevel.mall.MainActivity;
import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseActivity;
import com.zennevel.mall.common.widget.TitleBar;

import java.io.File;
import java.io.IOException;

/**
 * 隐私政策
 */
@SuppressLint({ "SetJavaScriptEnabled", "NonConstantResourceId" })
public class PrivateAgreementActivity extends BaseActivity implements View.OnClickListener {
	@ViewId(R.id.agreement_webview)
	public WebView agreementWebView;

	public TitleBar titleBar;

	@Override
	public void initTitleBar() {
		titleBar = findViewById(R.id.titlebar);
		titleBar.setTitleAndBack("");
	}

	@Override
	public void onClick(View v) {

		// 防止双击
		v.setEnabled(false);

		if (v.getId() == R.id.app_exit_button) {
			finish();
			return;
		}

		Intent intent = new Intent(context, MainActivity.class);
		startActivity(intent);

		finish();

		// 标记已同意协议
		File file = new File(getCacheDir(), "private.agreement.txt");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_private_agreement);

		agreementWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Needs titleBar to have been assigned by initTitleBar before the page reports its
				// title.
				titleBar.setTitle(title);
			}
		});
		// With a plain WebViewClient, link navigation stays inside this WebView instead of being
		// passed to another app.
		agreementWebView.setWebViewClient(new WebViewClient());
		// The page address is passed through OkHttpFactory.rewrite before loading.
		agreementWebView.loadUrl(OkHttpFactory.rewrite("http://203.0.113.10/LuxuryAdmin/open/privacy_policy.html"));

		findViewById(R.id.app_exit_button).setOnClickListener(this);
		findViewById(R.id.open_button).setOnClickListener(this);
	}
}
