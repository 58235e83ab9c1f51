/*
 * Hosts the member-centre web page inside a VIPWebView and connects it to native screens. onResume
 * gates on login, then either loads the page with a fresh session cookie the first time or pushes
 * a new session into the already loaded page. The page calls back through JsBridge, registered in
 * onViewCreated, to open poster and share dialogs or start withdrawal activities. Both dialogs are
 * created lazily and kept in fields, so later calls reuse the same instance. The web view's scroll
 * alpha drives the fading title bar.
 */
package com.zennevel.mall.mall.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.TextView;

import app.inject.view.ViewId;
import app.lib.core.base.config.Dimens;
import app.lib.core.base.listener.ItemClickListener;
import app.lib.core.share.ShareCallback;
import app.lib.core.share.ShareContent;

import app.util.AesUtil;
import app.lib.core.util.AppIcon;
import app.util.DialogUtil;
import app.util.LoginGuard;
import app.util.OkHttpFactory;
import app.util.StatusBarUtils;
import app.util.ToastUtils;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseFragment;
import com.zennevel.mall.common.dialog.Alert;
import com.zennevel.mall.common.dialog.ShareDialog;
import com.zennevel.mall.mall.widget.VIPWebView;
import com.zennevel.mall.vip.activity.WithdrawalActivity;
import com.zennevel.mall.vip.activity.WithdrawalDetailActivity;
import com.zennevel.mall.vip.activity.WithdrawalRecordListActivity;
import com.zennevel.mall.vip.dialog.PosterDialog;
import com.zennevel.mall.wxapi.Platform;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NonConstantResourceId")
public class VIPFragment extends BaseFragment {

    @ViewId(R.id.main_vipFragment_web) public VIPWebView webView;
    @ViewId(R.id.main_vipFragment_title) public TextView titleView;

    public ShareDialog shareDialog = null;
    public PosterDialog posterDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mall_fragment_vip, container, false);
    }

    /**
     * The web view is destroyed before the fragment's own teardown, so it is no longer in use once
     * super.onDestroy runs.
     */
    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    /**
     * Runs on every return to the fragment, so the session handed to the page is renewed each time
     * rather than only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();

        // A logged-out user gets the login flow and no page load; Dimens.pendingIndex is set to 0
        // before returning, and the loaded flag stays false so the full load happens on the next
        // resume after login.
        if(!LoginGuard.isLoggedIn(context)) {
            LoginGuard.requireLogin(context);
            Dimens.pendingIndex = 0;
            return;
        }

        //首次加载时通过Cookie传递会话，之后通过JS刷新
        if(!loaded) {
            loaded = true;

            // The current-millis query parameter makes each first-load URL different from the
            // last.
            String link = OkHttpFactory.rewrite("http://203.0.113.10/LuxuryAdmin/open/vip/main.html?time=" + System.currentTimeMillis());
            Map<String, String> headerMap = new HashMap<>();

            // A new IV is generated per load, and DialogUtil.getSessionId receives it, so the
            // sessionId and iv sent together must come from the same call pair.
            String iv = AesUtil.createIv();
            String sessionId = DialogUtil.getSessionId(context, iv);
            String cookie = "sessionId=" + sessionId + "&iv=" + iv;
            // The same cookie string is sent both as a request header on this load and stored in
            // the CookieManager below.
            headerMap.put("Cookie", cookie);

            CookieManager manager = CookieManager.getInstance();
            manager.setAcceptCookie(true);
            // Existing WebView cookies are cleared before the new session cookie is written; the
            // empty callback ignores whether anything was removed.
            manager.removeAllCookies(new ValueCallback<Boolean>(){
                @Override
                public void onReceiveValue(Boolean value) {}
            });
            manager.setCookie(OkHttpFactory.rewrite("http://203.0.113.10"), cookie);
            // flush persists the cookie store before loadUrl starts the request.
            manager.flush();
            webView.loadUrl(link, headerMap);
        } else {
            String iv = AesUtil.createIv();
            String sessionId = DialogUtil.getSessionId(context, iv);
            // The session and IV are passed as single-quoted string arguments to the page's
            // autoRefresh function; the empty callback discards its return value.
            webView.evaluateJavascript("javascript:autoRefresh('" + sessionId + "', '" + iv + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {}
            });
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Exposes JsBridge to page scripts under the name "android", so the page invokes its
        // annotated methods as android.methodName(...).
        webView.addJavascriptInterface(new JsBridge(this), "android");
        titleView.setText("会员中心");
        View titleLayout = view.findViewById(R.id.mall_vipFragment_titleLayout);
        titleLayout.setPadding(0, StatusBarUtils.getStatusBarHeight(context),0,0);

        // The same alpha is applied to the white title text and the black title background, so
        // both fade together; for example alpha 0 hides both and 255 shows them fully opaque.
        webView.setOnAlphaListener(new VIPWebView.OnAlphaListener() {
            @Override
            public void onAlphaChanged(int alpha) {
                titleView.setTextColor(Color.argb(alpha, 255, 255, 255));
                titleLayout.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
            }
        });
    }

    /**
     * The dialog and its click listener are built only on the first call; later calls just replace
     * the poster data and show it again.
     */
    public final void showPosterDialog(String uu, String bl1, String bl2, String s, String se) {
        if(posterDialog == null) {
            posterDialog = new PosterDialog();
            posterDialog.setOnItemClickListener(new ItemClickListener<Bitmap>() {
                @Override
                public void onItemClick(final Bitmap shareData, int index) {
                    // A null bitmap is ignored; index 0 shares the image to a chat session and any
                    // other index shares it to the timeline.
                    if(shareData == null) return;

                    if(index == 0) {
                        Platform.getInstance().shareImageToSession(shareData, new ShareCallback() {
                            @Override
                            public void onResult(BaseResp response) {
                                ToastUtils.showToast(context, "分享成功");
                            }
                        });
                    }

                    else {
                        Platform.getInstance().shareImageToTimeline(shareData, new ShareCallback() {
                            @Override
                            public void onResult(BaseResp response) {
                                ToastUtils.showToast(context, "分享成功");
                            }
                        });
                    }
                }
            });
        }

        posterDialog.setPosterData(uu, bl1, bl2, s, se);
        posterDialog.show(getChildFragmentManager());
    }

    /**
     * Below API 23 the permission is granted at install time, so onStoragePermissionGranted runs
     * directly; from API 23 it runs only if WRITE_EXTERNAL_STORAGE is already granted, otherwise
     * an alert asks the user to enable it in settings.
     */
    public final void ensureStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String msg = "您尚未开放写入本地资源的权限，请前往设置打开写入本地资源的权限";
                Alert.showMessage(getChildFragmentManager(), msg, false);
            }
            else {
                onStoragePermissionGranted();
            }
        }
        else {
            onStoragePermissionGranted();
        }
    }

    public final void onStoragePermissionGranted() {

    }

    /**
     * The listener is replaced on every call, so the captured title, description and icon URL are
     * always those of the latest call.
     */
    public final void showShareDialog(final String title, final String description, final String iconUrl) {
        if(shareDialog == null) shareDialog = new ShareDialog();

        shareDialog.setOnItemClickListener(new ItemClickListener<String>() {
            @Override
            public void onItemClick(String label, int index) {
                try {
                    ShareContent content = new ShareContent();
                    content.setThumb(AppIcon.load(context));
                    content.setIconUrl(iconUrl);
                    content.setTitle(title);
                    content.setDescription(description);

                    // Index 0 shares to a chat session, index 1 to the timeline, and any other
                    // index goes through the storage permission check; exceptions from building or
                    // sending the content are printed and swallowed.
                    if (index == 0) {
                        Platform.getInstance().shareToSession(content, new ShareCallback() {
                            @Override
                            public void onResult(BaseResp response) {

                            }
                        });
                    } else if (index == 1) {
                        Platform.getInstance().shareToTimeline(content, new ShareCallback() {
                            @Override
                            public void onResult(BaseResp response) {

                            }
                        });
                    } else {
                        ensureStoragePermission();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        shareDialog.show(getFragmentManager());
    }

    /**
     * Holds the fragment so page callbacks can reach its web view and dialogs.
     */
    public static final class JsBridge {
        public final VIPFragment fragment;
        public JsBridge(VIPFragment vipFragment) { this.fragment = vipFragment; }

        @JavascriptInterface
        public void createPosterApp(String uu, String bl1, String bl2, String s, String se) {
            // The page calls in on the WebView's own thread; dialogs are shown on the main thread.
            fragment.webView.post(new Runnable() {
                @Override
                public void run() {
                    fragment.showPosterDialog(uu, bl1, bl2, s, se);
                }
            });
        }

        /**
         * Starts WithdrawalActivity from the fragment's context; like the next two methods it
         * takes no arguments from the page.
         */
        @JavascriptInterface
        public void keTiXianApp() {
            Intent intent = new Intent(fragment.context, WithdrawalActivity.class);
            fragment.startActivity(intent);
        }

        @JavascriptInterface
        public void tiQuJiluApp() {
            Intent intent = new Intent(fragment.context, WithdrawalRecordListActivity.class);
            fragment.startActivity(intent);
        }

        @JavascriptInterface
        public void lookDetail() {
            Intent intent = new Intent(fragment.context, WithdrawalDetailActivity.class);
            fragment.startActivity(intent);
        }

        @JavascriptInterface
        public void toInviteApp(String title, String description, String iconUrl) {
            fragment.webView.post(new Runnable() {
                @Override
                public void run() {
                    fragment.showShareDialog(title, description, iconUrl);
                }
            });
        }
    }
}
