/*
 * Home tab fragment that inflates the home layout, opens the notice list on a debounced click and
 * shows an unread badge over that entry. refreshUnreadCount and resetTabPosition are public so the
 * host can call them at any time, even before or after the view exists; both return early while
 * their views are still null.
 */
package com.zennevel.mall.mall.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.cache.UserDataStore;
import app.core.base.common.listener.OnSingleClickListener;
import app.inject.view.ViewId;
import app.util.Navigator;
import app.util.StatusBarUtils;

import com.hyphenate.chat.ChatClient;
import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseFragment;

/**
 * 首页
 */
@SuppressLint("NonConstantResourceId")
public class HomeFragment extends BaseFragment {

    /**
     * Scrolled back to the top by resetTabPosition.
     */
    @ViewId(R.id.home_scroll)
    public ScrollView scrollView;
    @ViewId(R.id.home_notice_badge)
    public TextView badgeView;// 未读消息数

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle saved) {
        super.onViewCreated(view, saved);
        // Top padding equal to the status bar height keeps the home content from sitting under the
        // status bar.
        view.setPadding(0, StatusBarUtils.getStatusBarHeight(context), 0, 0);

        // 通知列表
        view.findViewById(R.id.home_notice).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Navigator.openNoticeMessage(context);
            }
        });
        // Runs once the view exists so the badge is correct on first show; later changes need
        // another call from outside.
        refreshUnreadCount();
    }

    /**
     * 未读数 = 客服会话未读 + 系统通知数，为0时隐藏；视图未创建时不做任何事
     */
    public void refreshUnreadCount() {
        if (badgeView == null || context == null) {
            return;
        }
        // Sum of the customer service conversation's unread count and the stored notice amount,
        // e.g. 2 unread chats plus 3 notices shows 5, while 0 plus 0 hides the badge.
        int count = ChatClient.getInstance().chatManager().getConversation("YOUR_KEFU_IM_ID").unreadMessagesCount()
                + UserDataStore.loadUser(context).getNoticeAmount();
        badgeView.setText(String.valueOf(count));
        badgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 回到顶部
     */
    public void resetTabPosition() {
        if (scrollView != null) {
            // Jumps straight to the top without animation.
            scrollView.scrollTo(0, 0);
        }
    }
}
