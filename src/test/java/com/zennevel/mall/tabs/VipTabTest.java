/*
 * Robolectric tests of the main screen's third tab, whose VIPFragment shows a WebView page. They
 * check that a logged-in user's page is loaded with a session cookie that the pause/resume cycle
 * later passes to the page's script. They also check that a guest is sent to LoginActivity and
 * returned to item 0. Finally, the page's JavaScript bridge must start activities and open the
 * poster and share dialogs, even when called off the main thread, and scrolling must fade the
 * title in. vip() needs a live activity from main(), and onPageThread() runs one bridge call on a
 * new thread.
 */
package com.zennevel.mall.tabs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.webkit.CookieManager;

import com.zennevel.mall.MainActivity;
import com.zennevel.mall.common.dialog.ShareDialog;
import com.zennevel.mall.mall.fragment.VIPFragment;
import com.zennevel.mall.mall.widget.MainPagerLayout;
import com.zennevel.mall.vip.dialog.PosterDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.lib.core.base.config.Dimens;
import app.util.DialogUtil;

public class VipTabTest extends TabsBase {
    /**
     * The fragment is read from the static MainPagerLayout.tabs array after the tab view at index
     * 2 is clicked.
     */
    static VIPFragment vip(ActivityController<MainActivity> controller) {
        click(controller.get().tabViews[2]);
        return (VIPFragment) MainPagerLayout.tabs[2].fragment;
    }

    /** Checks "...sessionId...iv..." text: the session is the saved token encrypted under that iv. */
    static void assertSession(String regex, String text) {
        // matches() requires the whole text to fit the regex; group 2, the iv, is fed to
        // DialogUtil.getSessionId and the result must equal group 1.
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(text, m.matches());
        assertFalse(m.group(1).isEmpty());
        assertEquals(DialogUtil.getSessionId(app(), m.group(2)), m.group(1));
    }

    @Test
    public void pageLoadsWithSessionCookieAndLaterResumesRefresh() {
        login(PHONE);
        ActivityController<MainActivity> controller = main();
        ShadowWebView web = shadowOf(vip(controller).webView);
        // The URL ends in a time= value, so only its prefix is compared.
        assertTrue(web.getLastLoadedUrl().startsWith(server.baseUrl() + "/LuxuryAdmin/open/vip/main.html?time="));
        String cookie = web.getLastAdditionalHttpHeaders().get("Cookie");
        // The iv must be exactly 16 characters, and the same cookie must also be stored in
        // CookieManager for the server's base URL.
        assertSession("sessionId=(.+)&iv=(.{16})", cookie);
        assertEquals(cookie, CookieManager.getInstance().getCookie(server.baseUrl()));
        // The first load runs no script; only the later pause/resume cycle calls autoRefresh with
        // the session and iv.
        assertNull(web.getLastEvaluatedJavascript());
        controller.pause().resume();
        assertSession("javascript:autoRefresh\\('(.+)', '(.{16})'\\)", web.getLastEvaluatedJavascript());
    }

    @Test
    public void guestIsSentToLoginAndComesBackHome() {
        ActivityController<MainActivity> controller = main();
        VIPFragment vip = vip(controller);
        // Without a login, opening the tab starts LoginActivity, leaves Dimens.pendingIndex at 0
        // and loads no page.
        assertEquals("LoginActivity", started());
        assertEquals(0, Dimens.pendingIndex);
        assertNull(shadowOf(vip.webView).getLastLoadedUrl());
        controller.pause().resume();
        // After the return, the pager shows item 0 and no second activity has been started.
        assertEquals(0, controller.get().pager.getCurrentItem());
        assertNull(started());
    }

    /** The page calls the bridge on its own thread; what it shows must reach the main thread. */
    static Throwable onPageThread(Runnable call) throws InterruptedException {
        // An exception thrown on another thread would not fail the test, so it is kept here and
        // returned; join() makes the call finish before pass(100) runs.
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread page = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown.set(t);
            }
        });
        page.start();
        page.join();
        pass(100);
        return thrown.get();
    }

    @Test
    public void bridgeOpensPosterWithdrawalsAndInviteAndScrollFadesTitle() throws Exception {
        login(PHONE);
        ActivityController<MainActivity> controller = main();
        VIPFragment vip = vip(controller);
        // The shadow hands back the object registered on the WebView under the name "android".
        VIPFragment.JsBridge js = (VIPFragment.JsBridge) shadowOf(vip.webView).getJavascriptInterface("android");
        js.keTiXianApp();
        assertEquals("WithdrawalActivity", started());
        js.tiQuJiluApp();
        assertEquals("WithdrawalRecordListActivity", started());
        js.lookDetail();
        assertEquals("WithdrawalDetailActivity", started());
        js.createPosterApp("小明", "邀请你", "加入会员", "长按识别", "有效期7天");
        pass(100);
        PosterDialog poster = (PosterDialog) vip.getChildFragmentManager().findFragmentByTag(PosterDialog.class.getName());
        assertTrue(poster.getDialog().isShowing());
        // The five poster arguments appear in call order, joined by newlines.
        assertEquals("小明\n邀请你\n加入会员\n长按识别\n有效期7天", poster.posterText.getText().toString());
        // A call from a non-main thread must not throw and must update the text of the same open
        // dialog.
        assertNull(onPageThread(() -> js.createPosterApp("小红", "邀请你", "加入会员", "长按识别", "有效期7天")));
        assertTrue(poster.posterText.getText().toString().startsWith("小红"));
        assertNull(onPageThread(() -> js.toInviteApp("奢品会员", "邀请好友", "/images/head1.png")));
        // The share dialog belongs to the activity's fragment manager, while the poster was found
        // in the fragment's child manager.
        ShareDialog share = (ShareDialog) controller.get().getSupportFragmentManager().findFragmentByTag(ShareDialog.class.getName());
        assertTrue(share.getDialog().isShowing());

        // The title's alpha follows the WebView scroll: 0 at the top, 255 at a scroll of 5000, and
        // 0 again after scrolling back.
        assertEquals(0, Color.alpha(vip.titleView.getCurrentTextColor()));
        vip.webView.scrollTo(0, 5000);
        assertEquals(255, Color.alpha(vip.titleView.getCurrentTextColor()));
        vip.webView.scrollTo(0, 0);
        assertEquals(0, Color.alpha(vip.titleView.getCurrentTextColor()));
    }
}
