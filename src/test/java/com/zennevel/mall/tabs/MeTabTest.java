/*
 * Tests the me tab: refreshing the user from the server, the cap on its count badges, the guest
 * state once the token is cleared, and where each shortcut leads. counts() joins the four order
 * counts and the favourite, browse and coupon texts into one space-separated string, so a single
 * assertion checks all seven.
 */
package com.zennevel.mall.tabs;

import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.zennevel.mall.MainActivity;
import com.zennevel.mall.entity.User;
import com.zennevel.mall.mall.fragment.MeFragment;
import com.zennevel.mall.mall.widget.MainPagerLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import app.cache.UserDataStore;
import app.util.DialogUtil;

public class MeTabTest extends TabsBase {
    static MeFragment me(ActivityController<MainActivity> controller) {
        click(controller.get().tabViews[4]);
        return (MeFragment) MainPagerLayout.tabs[4].fragment;
    }

    static String counts(MeFragment me) {
        return me.pendingPayView.count + " " + me.pendingReceiveView.count + " " + me.pendingCommentView.count + " "
                + me.afterSaleView.count + " " + me.favoriteButton.countText.getText() + " "
                + me.browseButton.countText.getText() + " " + me.couponButton.countText.getText();
    }

    @Test
    public void pullingRefreshesTheUserFromTheStandIn() {
        login(PHONE);
        MeFragment me = me(main());
        assertEquals(View.VISIBLE, me.refreshLayout.getVisibility());
        assertEquals("小明", me.nicknameView.getText().toString());
        // autoRefresh must return true when logged in. The avatar turning into a BitmapDrawable
        // shows the refresh has finished.
        assertTrue(me.refreshLayout.autoRefresh());
        await(() -> me.avatarView.getDrawable() instanceof BitmapDrawable);
        // The refresh must also update the stored user, saving a notice amount of 2 and the avatar
        // path.
        assertEquals("1 2 1 0 1 0 17", counts(me));
        User saved = UserDataStore.loadUser(app());
        assertEquals(2, saved.getNoticeAmount());
        assertEquals("/images/head1.png", saved.getHead());
    }

    @Test
    public void countsAreCappedAndGuestStateClearsThem() {
        login(PHONE);
        User user = UserDataStore.loadUser(app());
        user.setWaitPaymentAmount(150);
        user.setCollectProductCount(100);
        user.setUserCouponAmount(99);
        user.setBrowseCount(7);
        UserDataStore.saveUser(app(), user);
        ActivityController<MainActivity> controller = main();
        MeFragment me = me(controller);
        // Counts above 99 show as 99: 150 waiting payments and 100 favourites both become 99. The
        // 99 coupons and 7 browses show unchanged.
        assertEquals("99 0 0 0 99 7 99", counts(me));
        // Clearing the saved token and resuming puts the fragment in guest state. That clears
        // every count and makes autoRefresh return false.
        DialogUtil.saveToken(app(), "");
        controller.pause().resume();
        assertEquals("请先登录或注册", me.nicknameView.getText().toString());
        assertEquals("0 0 0 0 0 0 0", counts(me));
        assertFalse(me.refreshLayout.autoRefresh());
    }

    @Test
    public void eachShortcutOpensItsScreenOrLogin() {
        MeFragment me = me(main());
        // Each row holds a view id name followed by the expected description of the started
        // screen; getIdentifier turns the name into an id.
        String[] rows = {
                "all_order OrderListActivity state=0",
                "pay_text OrderListActivity state=1",
                "receive_text OrderListActivity state=3",
                "setting_image SettingActivity",
                "avatar_image UserEditActivity",
                "nickname_text UserEditActivity",
                "favorite_button ProductRecordListActivity title=null url=null",
                "browse_button ProductRecordListActivity title=浏览记录 url=http://203.0.113.10/shop/app/userInfo/myBrowse",
                "coupon_button CouponListActivity",
                "after_sale_text AfterSaleListActivity",
                "comment_text CommentCenterActivity",
                "service_banner EMChatActivity extra_service_im_number=YOUR_KEFU_IM_ID",
                "feedback_banner FeedbackActivity",
                "help_banner WebViewActivity url=http://203.0.113.10/LuxuryAdmin/open/help/index.html",
                "policy_banner WebViewActivity url=http://203.0.113.10/LuxuryAdmin/open/privacy_policy.html",
                "service_protocol WebViewActivity url=http://203.0.113.10/LuxuryAdmin/open/service.html",
                "notice_image NoticeMessageActivity"};
        // First runs every row as a guest, where each tap must start LoginActivity, then again
        // after login, where each tap must start the screen listed in its row.
        for (boolean loggedIn : new boolean[]{false, true}) {
            if (loggedIn) login(PHONE);
            // Drops any leftover intent so each check sees only the launch from its own tap.
            started();
            for (String row : rows) {
                String id = row.substring(0, row.indexOf(' '));
                click(me.getView().findViewById(app().getResources().getIdentifier(id, "id", app().getPackageName())));
                assertEquals(loggedIn ? row.substring(id.length() + 1) : "LoginActivity", started());
            }
        }
    }
}
