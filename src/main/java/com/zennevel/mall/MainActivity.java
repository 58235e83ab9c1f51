/*
 * Hosts the main screen: a MainPagerLayout holds the five tab pages, and a bottom bar of TextViews
 * built in onCreate mirrors them, each tab carrying its index as its tag. Tab clicks go through
 * onClick, which does one of three things: refreshes home, calls LoginGuard.requireLogin for a
 * restricted tab when not logged in, or switches the page and then calls selectTab so the
 * highlight follows the pager. onResume re-syncs with any index requested elsewhere and shows a
 * saved new-user coupon dialog once.
 */
package com.zennevel.mall;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.inject.view.ViewId;
import app.util.CollectionUtil;
import app.util.LoginGuard;
import app.util.PrefStore;

import com.zennevel.mall.common.base.BaseActivity;
import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.mall.dialog.NewSentCoupons;
import com.zennevel.mall.mall.widget.MainPagerLayout;

/**
 * 主页：五个标签页（首页 商城 分享 购物袋 我的）
 */
@SuppressLint("NonConstantResourceId")
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @ViewId(R.id.main_pager)
    public MainPagerLayout pager;
    @ViewId(R.id.main_tab_bar)
    public LinearLayout tabBar;

    // 底部导航标签
    public final TextView[] tabViews = new TextView[5];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 标签页自己给状态栏留出空间
        Window window = getWindow();
        // Both branches let content draw under the status bar. Below M, dark icons are
        // unavailable, so a translucent black bar keeps the light icons readable. From M, the bar
        // is transparent with dark icons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.argb(200, 0, 0, 0));
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_main);
        pager.setupTabs(getSupportFragmentManager());

        for (int i = 0; i < tabViews.length; i++) {
            TextView tabView = (TextView) getLayoutInflater().inflate(R.layout.item_main_tab, tabBar, false);
            tabView.setCompoundDrawables(null, pager.getTabIcon(i), null, null);
            tabView.setText(pager.getTabTitle(i));
            // The index stored as tag is what onClick reads back with an Integer cast.
            tabView.setTag(i);
            tabView.setOnClickListener(this);
            tabBar.addView(tabView);
            tabViews[i] = tabView;
        }
        selectTab(pager.getCurrentItem());
    }

    @Override
    public void onResume() {
        super.onResume();
        // 其他页面请求切换的标签
        pager.applyPendingIndex();
        // Selection is reapplied after applyPendingIndex, so the bar matches a page changed while
        // this screen was away.
        selectTab(pager.getCurrentItem());
        pager.refreshFragments();

        // 登录时保存的新人优惠券只显示一次
        String newUserCoupon = PrefStore.getString(context, "new.user.coupon.properties");
        if (CollectionUtil.isNotEmpty(newUserCoupon)) {
            // The key is cleared before showing, so the coupon dialog appears only once even when
            // onResume runs again.
            PrefStore.put(context, "new.user.coupon.properties", "");
            NewSentCoupons dialog = new NewSentCoupons();
            dialog.setCoupons(JSONArray.parse(newUserCoupon));
            dialog.show(getSupportFragmentManager());
        }
    }

    /**
     * 标签点击：再点首页回到顶部；商城和购物袋需要登录
     */
    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // Only a second tap on the home tab while it is shown refreshes. Reselecting any other tab
        // falls through to the login check or to setCurrentItem again.
        if (index == pager.getCurrentItem() && index == 0) {
            pager.refreshHome();
        } else if (pager.isTabRestricted(index) && !LoginGuard.isLoggedIn(context)) {
            LoginGuard.requireLogin(context);
        } else {
            pager.setCurrentItem(index, false);
            selectTab(index);
        }
    }

    /**
     * 只有当前标签处于选中状态
     */
    public final void selectTab(int index) {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
    }
}
