/*
 * Walks the first launch as a user meets it and prints each screen's visible text with a "[walk]"
 * prefix. The path runs from Splash through the agreement page to MainActivity's tabs, then to the
 * guest 我的 tab, then to 商城 asking for a login, and finally to its product types after logging in.
 * Each step takes the intent the previous screen started and builds the next activity from it.
 */
package com.zennevel.mall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennevel.mall.mall.activity.SplashActivity;
import com.zennevel.mall.mall.fragment.MallFragment;
import com.zennevel.mall.mall.fragment.MeFragment;
import com.zennevel.mall.mall.widget.MainPagerLayout;
import com.zennevel.mall.setting.activity.PrivateAgreementActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.advert.AdvertStore;

/** The start of the app as a user meets it; prints what each screen shows (README: mvn -B -q test -Dtest=StartWalkTest). */
public class StartWalkTest extends ShopTest {
    static String texts(View view) {
        // A hidden view adds nothing, and neither does anything under it. A TextView adds " |
        // text" unless its text is empty, and groups add their children depth-first. That gives
        // the tab bar " | 首页 | 商城 | 分享 | 购物袋 | 我的".
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            return text.isEmpty() ? "" : " | " + text;
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    static void show(Activity screen, String what, View part) {
        // replaceFirst drops only the leading " |", so a line reads "MainActivity - tabs: 首页 | 商城
        // | ...".
        System.out.println("[walk] " + screen.getClass().getSimpleName() + " - " + what + ":" + texts(part).replaceFirst("^ \\|", ""));
    }

    static Intent next(Activity from, Class<?> expected) {
        // getNextStartedActivity takes the oldest recorded start off the queue, so repeated calls
        // check successive starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void firstRunWalksFromSplashThroughAgreementToTheTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash, "first run", splash.getWindow().getDecorView());
        // Waits until the splash screen has stored the advert url from the server. The 1600 ms
        // pass then lets its delayed start of the next screen run.
        await(() -> !AdvertStore.create(app()).getUrl().isEmpty());
        System.out.println("[walk] SplashActivity - start advert kept: " + AdvertStore.create(app()).getUrl());
        pass(1600);

        Intent intent = next(splash, PrivateAgreementActivity.class);
        PrivateAgreementActivity agreement = Robolectric.buildActivity(PrivateAgreementActivity.class, intent).setup().get();
        show(agreement, "page " + shadowOf(agreement.agreementWebView).getLastLoadedUrl(), agreement.getWindow().getDecorView());
        tap(agreement, R.id.open_button);

        intent = next(agreement, MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        show(main, "tabs", main.tabBar);
        assertEquals(" | 首页 | 商城 | 分享 | 购物袋 | 我的", texts(main.tabBar));
        tab(main, 4);
        // Tab fragments are reached through MainPagerLayout's static tabs array, whose index
        // ShopTest resets.
        MeFragment me = (MeFragment) MainPagerLayout.tabs[4].fragment;
        show(main, "我的 (guest)", me.nicknameView);
        assertEquals("请先登录或注册", me.nicknameView.getText().toString());

        tab(main, 1);
        // For a guest, tapping 商城 starts LoginActivity. login then builds its own LoginActivity
        // rather than using this intent.
        next(main, com.zennevel.mall.setting.activity.LoginActivity.class);
        System.out.println("[walk] MainActivity - 商城 asks a guest to log in; logging in as 13800000000");
        login("13800000000");
        // After login the same tap switches the pager to 商城, which the last assertion checks as
        // current item 1.
        tab(main, 1);
        MallFragment mall = (MallFragment) MainPagerLayout.tabs[1].fragment;
        await(() -> mall.typeAdapter.getCount() > 0);
        show(main, "商城 product types", mall.listView);
        assertEquals(1, main.pager.getCurrentItem());
    }

    static void tab(MainActivity main, int tab) {
        pass(600);
        main.tabViews[tab].performClick();
    }
}
