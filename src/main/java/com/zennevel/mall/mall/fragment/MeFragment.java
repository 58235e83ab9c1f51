/*
 * Shows the "me" profile screen: avatar, nickname, and per-category counters taken from a locally
 * stored User, with many widgets routed through one shared click listener. The root
 * SmartRefreshLayout stays hidden with refresh disabled until the first onResume reveals it.
 * refreshUserInfo then draws either a guest state or the stored user, and turns pull-to-refresh on
 * only for a logged-in user with a nonzero uid. Pull-to-refresh fetches the user from the server,
 * saves it through UserDataStore, and redraws from the store. Most navigation goes through helpers
 * that check LoginGuard first and call requireLogin instead of opening the target.
 */
package com.zennevel.mall.mall.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.UserDataStore;
import app.inject.view.ViewId;
import app.core.base.common.listener.OnSingleClickListener;
import app.util.ChatHelper;
import app.util.HttpHelper;
import app.util.ImageUrlUtils;
import app.util.JsonUtil;
import app.util.LoginGuard;
import app.util.StatusBarUtils;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseFragment;
import com.zennevel.mall.common.widget.Banner;
import com.zennevel.mall.entity.RestResponse;
import com.zennevel.mall.entity.User;
import com.zennevel.mall.mall.activity.ProductRecordListActivity;
import com.zennevel.mall.mall.widget.GradientNickname;
import com.zennevel.mall.mall.widget.MFGradientButton;
import com.zennevel.mall.mall.widget.MFTextView;
import com.zennevel.mall.order.activity.AfterSaleListActivity;
import com.zennevel.mall.order.activity.CommentCenterActivity;
import com.zennevel.mall.order.activity.OrderListActivity;
import com.zennevel.mall.setting.activity.CouponListActivity;
import com.zennevel.mall.setting.activity.FeedbackActivity;
import com.zennevel.mall.setting.activity.NoticeMessageActivity;
import com.zennevel.mall.setting.activity.SettingActivity;
import com.zennevel.mall.setting.activity.UserEditActivity;
import com.zennevel.mall.setting.activity.WebViewActivity;
import com.zennevel.mall.util.GlideUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

// 我的
@SuppressLint("NonConstantResourceId")
public class MeFragment extends BaseFragment implements OnRefreshListener {
    @ViewId(R.id.avatar_image)
    public ImageView avatarView;// 头像

    @ViewId(R.id.favorite_button)
    public MFGradientButton favoriteButton;// 收藏按钮
    @ViewId(R.id.browse_button)
    public MFGradientButton browseButton;// 浏览按钮
    @ViewId(R.id.coupon_button)
    public MFGradientButton couponButton;// 优惠券

    @ViewId(R.id.nickname_text)
    public GradientNickname nicknameView;// 昵称标签
    @ViewId(R.id.level_text)
    public TextView levelText;// 等级标签

    @ViewId(R.id.pay_text)
    public MFTextView pendingPayView;// 待付款
    @ViewId(R.id.receive_text)
    public MFTextView pendingReceiveView;// 待收货
    @ViewId(R.id.comment_text)
    public MFTextView pendingCommentView;// 待评价
    @ViewId(R.id.after_sale_text)
    public MFTextView afterSaleView;// 售后

    @ViewId(R.id.banner)
    public Banner banner;// 轮播

    /**
     * This is not injected; onViewCreated assigns it by casting the root view.
     */
    public SmartRefreshLayout refreshLayout;

    /**
     * Fragment创建View
     *
     * @param inflater  inflater
     * @param container container
     * @param saved     saved
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        return inflater.inflate(R.layout.me_fragment, container, false);
    }

    /**
     * 首次恢复时显示并刷新用户信息
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            // loaded is set here before anything is fetched, so only the first resume reveals the
            // layout. Later updates come from refreshIfLoaded or a pull-to-refresh.
            loaded = true;
            refreshLayout.setVisibility(View.VISIBLE);
            refreshUserInfo();
        }
    }

    /**
     * 已加载时刷新用户信息
     */
    public void refreshIfLoaded() {
        // Does nothing before the first resume, while the layout is still hidden.
        if (loaded) {
            refreshUserInfo();
        }
    }

    /**
     * Fragment创建View
     *
     * @param view  view
     * @param saved saved
     */
    @Override
    public void onViewCreated(View view, Bundle saved) {
        super.onViewCreated(view, saved);
        // Assumes the root of me_fragment is a SmartRefreshLayout; any other root type throws
        // ClassCastException.
        refreshLayout = (SmartRefreshLayout) view;
        refreshLayout.setVisibility(View.GONE);
        initRefreshLayout(refreshLayout);
        // Refresh stays off until refreshUserInfo confirms a logged-in user with a nonzero uid.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        // Neither refreshUserInfo nor the guest state sets any other level text.
        levelText.setText("普通用户");
        // Nothing in this class makes the banner visible again.
        banner.setVisibility(View.GONE);

        // clickListener is read here, so initClickListener must already have assigned it; a null
        // value would leave these views with no listener.
        view.findViewById(R.id.all_order).setOnClickListener(clickListener);
        // Only the status widget is padded by the status bar height, not the whole refresh layout.
        view.findViewById(R.id.statusWidget).setPadding(0, StatusBarUtils.getStatusBarHeight(context), 0, 0);

        // 设置
        view.findViewById(R.id.setting_image).setOnClickListener(clickListener);
        // 头像
        avatarView.setOnClickListener(clickListener);
        // 收藏
        favoriteButton.setOnClickListener(clickListener);
        // 浏览
        browseButton.setOnClickListener(clickListener);

        pendingPayView.setOnClickListener(clickListener);
        view.findViewById(R.id.all_order).setOnClickListener(clickListener);
        pendingReceiveView.setOnClickListener(clickListener);
        couponButton.setOnClickListener(clickListener);
        afterSaleView.setOnClickListener(clickListener);
        pendingCommentView.setOnClickListener(clickListener);

        // 功能
        // 客服
        view.findViewById(R.id.service_banner).setOnClickListener(clickListener);
        // 反馈
        view.findViewById(R.id.feedback_banner).setOnClickListener(clickListener);
        // 使用帮助
        view.findViewById(R.id.help_banner).setOnClickListener(clickListener);
        // 隐私协议
        view.findViewById(R.id.policy_banner).setOnClickListener(clickListener);
        // 服务条款
        view.findViewById(R.id.service_protocol).setOnClickListener(clickListener);
        // 通知中心
        view.findViewById(R.id.notice_image).setOnClickListener(clickListener);

        nicknameView.setOnClickListener(clickListener);

        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * 初始化点击事件
     */
    @Override
    public void initClickListener() {
        // A single listener dispatches on view id; an id with no matching case is ignored. Only
        // the customer-service chat opens without a login check, because the web pages go through
        // openWebUrl, which checks login.
        clickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                switch (view.getId()) {
                    case R.id.all_order:
                        // The order-list entries pass 0, 1 and 3 as the "state" extra for all
                        // orders, pending payment and pending receipt.
                        openOrderList(0);
                        break;
                    case R.id.setting_image:
                        startActivityIfLoggedIn(SettingActivity.class);
                        break;
                    case R.id.avatar_image:
                    case R.id.nickname_text:
                        startActivityIfLoggedIn(UserEditActivity.class);
                        break;
                    case R.id.favorite_button:
                        // Favorites passes null title and url, while browse passes a title and an
                        // endpoint; both open ProductRecordListActivity with "title" and "url"
                        // extras.
                        openRecordList(null, null);
                        break;
                    case R.id.browse_button:
                        openRecordList("浏览记录", "http://203.0.113.10/shop/app/userInfo/myBrowse");
                        break;
                    case R.id.pay_text:
                        openOrderList(1);
                        break;
                    case R.id.after_sale_text:
                        // 售后
                        startActivityIfLoggedIn(AfterSaleListActivity.class);
                        break;
                    case R.id.receive_text:
                        openOrderList(3);
                        break;
                    case R.id.coupon_button:
                        startActivityIfLoggedIn(CouponListActivity.class);
                        break;
                    case R.id.comment_text:
                        // 评价
                        startActivityIfLoggedIn(CommentCenterActivity.class);
                        break;

                    // 功能
                    case R.id.service_banner: {
                        // 客服
                        ChatHelper.openChat(getFragmentContext(), null);
                        break;
                    }
                    case R.id.feedback_banner: {
                        // 意见反馈
                        startActivityIfLoggedIn(FeedbackActivity.class);
                        break;
                    }
                    case R.id.help_banner: {
                        // 使用帮助
                        openWebPage("http://203.0.113.10/LuxuryAdmin/open/help/index.html");
                        break;
                    }
                    case R.id.policy_banner: {
                        // 隐私协议
                        openWebPage("http://203.0.113.10/LuxuryAdmin/open/privacy_policy.html");
                        break;
                    }
                    case R.id.service_protocol: {
                        // 服务条款
                        openWebPage("http://203.0.113.10/LuxuryAdmin/open/service.html");
                        break;
                    }
                    case R.id.notice_image: {
                        // 通知中心
                        startActivityIfLoggedIn(NoticeMessageActivity.class);
                        break;
                    }
                }
            }
        };
    }

    /**
     * 刷新用户信息
     */
    public final void refreshUserInfo() {
        // 没登录
        if (!LoginGuard.isLoggedIn(context)) {
            // Two checks are needed: the LoginGuard status and a stored user whose uid is not 0. A
            // uid of 0 is treated as having no usable user. This assumes loadUser never returns
            // null.
            showGuestState();
            return;
        }
        User user = UserDataStore.loadUser(context);
        if (user.getUid() == 0) {
            showGuestState();
            return;
        }

        // This is the only place refresh is enabled, so pull-to-refresh exists only for a valid
        // logged-in user.
        refreshLayout.setEnableRefresh(true);

        // 显示头像信息
        GlideUtils.loadImage(avatarView, ImageUrlUtils.resolve(user.getHead()));
        // 姓名
        nicknameView.setText(user.getNickname());

        // 待付款数量
        pendingPayView.setCount(Math.min(99, user.getWaitPaymentAmount()));
        // 待收货数量
        pendingReceiveView.setCount(Math.min(99, user.getWaitReceiveAmount()));
        // 待评价数量
        pendingCommentView.setCount(Math.min(99, user.getWaitCommentAmount()));
        // 售后数量
        afterSaleView.setCount(Math.min(99, user.getAfterSales()));

        // 收藏
        favoriteButton.setCount(Math.min(99, user.getCollectProductCount()));
        // 浏览
        browseButton.setCount(Math.min(99, user.getBrowseCount()));
        // 优惠券
        couponButton.setCount(Math.min(99, user.getUserCouponAmount()));
    }

    /**
     * 未登录状态
     */
    public final void showGuestState() {
        // Resets the avatar, the texts and all counters, so values from a previously shown user do
        // not stay on screen after logout.
        refreshLayout.setEnableRefresh(false);

        avatarView.setImageResource(R.drawable.default_avatar);
        nicknameView.setText("请先登录或注册");
        levelText.setText("普通用户");

        favoriteButton.setCount(0);
        browseButton.setCount(0);
        couponButton.setCount(0);

        pendingPayView.setCount(0);
        pendingReceiveView.setCount(0);
        pendingCommentView.setCount(0);
        afterSaleView.setCount(0);
    }

    /**
     * 启动一个Activity, 需要判断用户已登录
     */
    public final void startActivityIfLoggedIn(Class<?> className) {
        // Without a login, requireLogin runs and the method returns, so the target activity never
        // opens; the next three helpers repeat this guard.
        if (!LoginGuard.isLoggedIn(context)) {
            LoginGuard.requireLogin(context);
            return;
        }

        Intent intent = new Intent(context, className);
        startActivity(intent);
    }

    /**
     * 打开订单列表
     *
     * @param orderState 订单状态
     */
    public final void openOrderList(int orderState) {
        if (!LoginGuard.isLoggedIn(context)) {
            LoginGuard.requireLogin(context);
            return;
        }

        Intent intent = new Intent(context, OrderListActivity.class);
        // OrderListActivity receives the order state under the "state" key.
        intent.putExtra("state", orderState);
        startActivity(intent);
    }

    /**
     * 打开记录列表页
     *
     * @param title 标题
     * @param url   地址
     */
    public final void openRecordList(String title, String url) {
        if (!LoginGuard.isLoggedIn(context)) {
            LoginGuard.requireLogin(context);
            return;
        }

        Intent intent = new Intent(context, ProductRecordListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * 打开一个网页
     *
     * @param url 网址
     */
    public final void openWebUrl(String url) {
        // Because of this guard, the help, privacy and terms pages also require a login.
        if (!LoginGuard.isLoggedIn(context)) {
            LoginGuard.requireLogin(context);
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * 下拉刷新回调
     *
     * @param layout layout
     */
    @Override
    public void onRefresh(RefreshLayout layout) {
        // Fetches the current user from the server and refreshes the stored copy.
        HttpHelper.create(context, true).get("http://203.0.113.10/shop/app/userInfo//v2/userPublicBuy", new HttpHelper.HttpCallback() {// 刷新我的信息
            @Override
            public void onResult(RestResponse resp) {
                // finishRefresh runs before the success check, so the spinner stops even when the
                // request fails; a failure leaves the previous display unchanged.
                getRefreshLayout().finishRefresh();
                if (resp.isSuccess()) {
                    User user = JsonUtil.fromJson(resp.data, User.class);
                    // The parsed user is saved first, and refreshUserInfo then reads it back from
                    // UserDataStore, so the screen always shows what is stored.
                    UserDataStore.saveUser(getHostContext(), user);

                    refreshUserInfo();
                }
            }
        });
    }

    /**
     * 获取刷新控件
     */
    private SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * 获取Context
     */
    private Context getHostContext() {
        return context;
    }

    /**
     * 获取Context
     */
    private Context getFragmentContext() {
        return context;
    }

    /**
     * 打开一个网址
     *
     * @param url 地址
     */
    private void openWebPage(String url) {
        // Delegates to openWebUrl, so every page opened from the function banners inherits its
        // login check.
        openWebUrl(url);
    }
}
