/*
 * Tests CouponListActivity's three tabs, each a CouponListFragment found by its flag (Normal,
 * Used, Fail). It covers loading on first showing, load-more and refresh paging, the tips for an
 * empty or refused first page, flags surviving recreation, and the sent-coupons dialog for a new
 * user. The counts come from the server's seed data: for 13800000000, 15 unused plus 2 on page
 * two, 2 used and 1 expired; for 13900000000, none until its 3 sent coupons are claimed.
 */
package com.zennevel.mall.account;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.zennevel.mall.MainActivity;
import com.zennevel.mall.R;
import com.zennevel.mall.enums.CouponFlag;
import com.zennevel.mall.mall.dialog.NewSentCoupons;
import com.zennevel.mall.setting.activity.CouponListActivity;
import com.zennevel.mall.setting.fragment.CouponListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.util.DialogUtil;

public class CouponTest extends AccountBase {

    @Test
    public void tabsLoadTheirCouponsOnFirstShowing() {
        login("13800000000");
        CouponListActivity a = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        TabLayout tabs = a.findViewById(R.id.tab);
        assertEquals("已使用", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(android.R.id.text1)).getText().toString());
        CouponListFragment unused = page(a, CouponFlag.Normal);
        // The first page holds 15 rows, and their price texts follow CouponAdapter.formatPrice for
        // each row's type.
        await(() -> unused.adapter.getCount() == 15);
        assertEquals("包邮券", price(unused, 0));
        assertEquals("9折", price(unused, 1));
        assertEquals("¥50", price(unused, 5));
        // The Used tab has not loaded while it has never been shown.
        assertFalse(page(a, CouponFlag.Used).loaded);

        tabs.getTabAt(1).view.performClick();
        CouponListFragment used = page(a, CouponFlag.Used);
        await(() -> used.adapter.getCount() == 2);
        assertEquals("¥20", price(used, 0));
        tabs.getTabAt(2).view.performClick();
        CouponListFragment expired = page(a, CouponFlag.Fail);
        await(() -> expired.adapter.getCount() == 1);
        assertEquals("¥10", price(expired, 0));
    }

    @Test
    public void moreAndRefreshKeepTheirPages() {
        login("13800000000");
        String token = DialogUtil.getToken(app());
        CouponListFragment f = page(Robolectric.buildActivity(CouponListActivity.class).setup().get(), CouponFlag.Normal);
        await(() -> f.adapter.getCount() == 15);
        // An invalid token makes the next page fail. pageIndex is raised to 2 before the request
        // and restored to 1 after the failure, so the next load asks for page 2 again.
        DialogUtil.saveToken(app(), "expired-session");
        f.onLoadMore(f.refreshLayout);
        assertEquals(2, f.pageIndex);
        await(() -> f.pageIndex == 1);
        DialogUtil.saveToken(app(), token);
        f.onLoadMore(f.refreshLayout);
        // Page 2 adds 2 rows (15 + 2 = 17). Being shorter than a full page, it turns automatic
        // load-more off.
        await(() -> f.adapter.getCount() == 17);
        assertEquals(2, f.pageIndex);
        assertFalse(f.refreshLayout.autoLoadMore()); // the short page was the last

        // Refresh goes back to page 1 and replaces the rows, so the count returns to 15 and
        // load-more is on again.
        f.onRefresh(f.refreshLayout);
        await(() -> f.adapter.getCount() == 15);
        assertEquals(1, f.pageIndex);
        assertTrue(f.refreshLayout.autoLoadMore());
    }

    @Test
    public void emptyOrRefusedFirstPageShowsATip() {
        login("13900000000");
        CouponListFragment f = page(Robolectric.buildActivity(CouponListActivity.class).setup().get(), CouponFlag.Normal);
        await(() -> "您没有可用优惠券".equals(tip(f)));
        // An empty first page hides the refresh layout and shows the tip instead.
        assertEquals(View.GONE, f.refreshLayout.getVisibility());

        // With an empty token the server refuses the request, and the tab shows "请先登录".
        DialogUtil.saveToken(app(), "");
        CouponListFragment refused = page(Robolectric.buildActivity(CouponListActivity.class).setup().get(), CouponFlag.Normal);
        await(() -> "请先登录".equals(tip(refused)));
    }

    @Test
    public void recreatedScreenKeepsEachTabsFlag() {
        login("13800000000");
        // After recreate the fragment manager restores the tab fragments, and each must keep its
        // own flag for page to find the Normal tab.
        CouponListActivity a = Robolectric.buildActivity(CouponListActivity.class).setup().recreate().get();
        await(() -> page(a, CouponFlag.Normal).adapter.getCount() == 15);
        assertFalse(page(a, CouponFlag.Used).loaded);
    }

    @Test
    public void newUserSeesSentCouponsOnceThenUnderCoupons() {
        login("13900000000");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // 10 ms of looper time lets the dialog, posted after MainActivity's setup, appear.
        pass(10);
        NewSentCoupons sent = (NewSentCoupons) main.get().getSupportFragmentManager().findFragmentByTag(NewSentCoupons.class.getName());
        assertEquals("新人折扣券", sent.coupons.getJSONObject(0).getString("name"));
        // Closing the dialog and then pressing back both dismiss it. After pause and resume it is
        // not shown again.
        sent.closeButton.performClick();
        sent.getDialog().onBackPressed();
        main.pause().resume();
        pass(10);
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag(NewSentCoupons.class.getName()));
        // Once shown, the server empties the user's pending coupons, and the 3 sent coupons then
        // appear under the unused tab.
        await(() -> server.userByPhone("13900000000").pendingCoupons.isEmpty());
        CouponListFragment f = page(Robolectric.buildActivity(CouponListActivity.class).setup().get(), CouponFlag.Normal);
        await(() -> f.adapter.getCount() == 3);
    }

    static CouponListFragment page(CouponListActivity a, CouponFlag flag) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Every fragment in the activity's manager is cast to CouponListFragment; the method
            // returns null when no tab has the flag.
            if (((CouponListFragment) f).flag == flag) return (CouponListFragment) f;
        }
        return null;
    }

    static String price(CouponListFragment f, int row) {
        // Builds a fresh row view, with no recycled view, for that row and reads its price text
        // without putting it on screen.
        View view = f.adapter.getView(row, null, f.listView);
        return ((TextView) view.findViewById(R.id.coupon_price)).getText().toString();
    }

    static String tip(CouponListFragment f) {
        return ((TextView) f.getView().findViewById(R.id.status_message)).getText().toString();
    }
}
