/*
 * Tests for MainActivity's five bottom tabs, working through the fragments held in the static
 * MainPagerLayout.tabs and the user stored by UserDataStore. The helpers write a notice count into
 * the stored user and add one unread chat message to the service conversation; the home badge must
 * show their sum. Several tests pause and resume the controller, because outside tab requests and
 * login changes only take effect on resume.
 */
package com.zennevel.mall.tabs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Message;
import com.zennevel.mall.MainActivity;
import com.zennevel.mall.R;
import com.zennevel.mall.entity.User;
import com.zennevel.mall.mall.fragment.HomeFragment;
import com.zennevel.mall.mall.fragment.MeFragment;
import com.zennevel.mall.mall.fragment.ShopBagFragment;
import com.zennevel.mall.mall.widget.MainPagerLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import app.cache.UserDataStore;
import app.lib.core.base.config.Dimens;

public class MainTabsTest extends TabsBase {
    /**
     * Reads from the static tabs array, so it returns the fragment of whichever MainActivity
     * created it last.
     */
    static HomeFragment home() {
        return (HomeFragment) MainPagerLayout.tabs[0].fragment;
    }

    /**
     * Needs a stored user, because the loaded user is used directly.
     */
    static void notices(int amount) {
        User user = UserDataStore.loadUser(app());
        user.setNoticeAmount(amount);
        UserDataStore.saveUser(app(), user);
    }

    static void chatMessage() {
        // Adds an unread message straight into the conversation's list, which adds one to the
        // badge.
        Message message = Message.createTxtSendMessage("在吗", "YOUR_KEFU_IM_ID");
        message.unread = true;
        ChatClient.getInstance().chatManager().getConversation("YOUR_KEFU_IM_ID").messages.add(message);
    }

    @Test
    public void fiveTabsWithIconsAndTappingSwitches() {
        login(PHONE);
        MainActivity main = main().get();
        String[] titles = {"首页", "商城", "分享", "购物袋", "我的"};
        int[] icons = {R.drawable.ic_menu_home_selected, R.drawable.ic_menu_mall_selected,
                R.drawable.ic_menu_share_selected, R.drawable.ic_menu_buy_selected, R.drawable.ic_menu_my_selected};
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], main.tabViews[i].getText().toString());
            // Index 1 of the compound drawables is the top icon. Its first state drawable is
            // compared with the selected icon resource.
            StateListDrawable icon = (StateListDrawable) main.tabViews[i].getCompoundDrawables()[1];
            assertEquals(icons[i], shadowOf(icon.getStateDrawable(0)).getCreatedFromResId());
            assertEquals(i == 0, main.tabViews[i].isSelected());
        }
        click(main.tabViews[3]);
        assertEquals(3, main.pager.getCurrentItem());
        assertTrue(main.tabViews[3].isSelected());
        assertFalse(main.tabViews[0].isSelected());
    }

    @Test
    public void mallAndBagAskLoggedOutUserToLogIn() {
        MainActivity main = main().get();
        // Tabs 1 and 3 need a login, so tapping them starts LoginActivity and leaves tab 0
        // selected.
        for (int i : new int[]{1, 3}) {
            click(main.tabViews[i]);
            assertEquals("LoginActivity", started());
            assertEquals(0, main.pager.getCurrentItem());
            assertTrue(main.tabViews[0].isSelected());
        }
    }

    @Test
    public void pendingTabIsAppliedOnceOnResume() {
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        // Sets both a pending index of 4 and the ShopBagFragment tab (3); the first resume must
        // land on 4. After tapping back to home, a resume with nothing requested must stay on 0.
        Dimens.pendingIndex = 4;
        MainPagerLayout.setCurrentIndex(ShopBagFragment.class);
        controller.pause().resume();
        assertEquals(4, main.pager.getCurrentItem());
        assertTrue(main.tabViews[4].isSelected());
        click(main.tabViews[0]);
        controller.pause().resume();
        assertEquals(0, main.pager.getCurrentItem());
        // Requesting the bag fragment again must still work, landing on tab 3.
        MainPagerLayout.setCurrentIndex(ShopBagFragment.class);
        controller.pause().resume();
        assertEquals(3, main.pager.getCurrentItem());
        assertTrue(main.tabViews[3].isSelected());
    }

    @Test
    public void tappingHomeAgainScrollsHomeToTop() {
        MainActivity main = main().get();
        ViewGroup content = (ViewGroup) home().scrollView.getChildAt(0);
        // Adds a child 5000 px tall so the scroll view has room to scroll down 800 px.
        content.addView(new View(main), new ViewGroup.LayoutParams(-1, 5000));
        pass(100);
        home().scrollView.scrollTo(0, 800);
        assertEquals(800, home().scrollView.getScrollY());
        // Tapping the home tab while it is already selected must reset its scroll to 0.
        click(main.tabViews[0]);
        assertEquals(0, home().scrollView.getScrollY());
    }

    @Test
    public void returningFromLoginRefreshesMeAndHomeBadge() {
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        click(main.tabViews[4]);
        MeFragment me = (MeFragment) MainPagerLayout.tabs[4].fragment;
        assertEquals("请先登录或注册", me.nicknameView.getText().toString());
        click(me.nicknameView);
        assertEquals("LoginActivity", started());
        // The activity is stopped before the login, so the restart and resume show whether the me
        // and home tabs reload the user.
        controller.pause().stop();
        login(PHONE);
        chatMessage();
        controller.restart().resume();
        assertEquals("小明", me.nicknameView.getText().toString());
        // No notices are stored, so the badge shows 1 for the single unread chat message.
        assertEquals("1", home().badgeView.getText().toString());
        assertEquals(View.VISIBLE, home().badgeView.getVisibility());
    }

    @Test
    public void recreatedMainStillReachesItsTabs() {
        // After recreate, the taps and the refreshed nickname must still reach the fragment read
        // from MainPagerLayout.tabs.
        ActivityController<MainActivity> controller = main().recreate();
        click(controller.get().tabViews[0]);
        click(controller.get().tabViews[4]);
        MeFragment me = (MeFragment) MainPagerLayout.tabs[4].fragment;
        controller.pause().stop();
        login(PHONE);
        controller.restart().resume();
        assertEquals("小明", me.nicknameView.getText().toString());
    }

    @Test
    public void badgeSumsChatAndNoticesAndIconOpensNotices() {
        login(PHONE);
        notices(2);
        chatMessage();
        main();
        // Two notices plus one unread chat message give a badge of 3.
        assertEquals("3", home().badgeView.getText().toString());
        assertEquals(View.VISIBLE, home().badgeView.getVisibility());
        click(home().getView().findViewById(R.id.home_notice));
        assertEquals("NoticeMessageActivity", started());
    }

    @Test
    public void badgeHidesAtZeroAndIconAsksGuestToLogIn() {
        // Without a login, a stored notice count of 1 still shows on the badge. Setting it to 0
        // and resuming must hide the badge with GONE.
        notices(1);
        ActivityController<MainActivity> controller = main();
        assertEquals("1", home().badgeView.getText().toString());
        assertEquals(View.VISIBLE, home().badgeView.getVisibility());
        notices(0);
        controller.pause().resume();
        assertEquals(View.GONE, home().badgeView.getVisibility());
        click(home().getView().findViewById(R.id.home_notice));
        assertEquals("LoginActivity", started());
    }
}
