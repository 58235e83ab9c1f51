/*
 * Application entry point that sets up global state once per process. It tracks live activities
 * through lifecycle callbacks, fills Dimens with screen and title bar sizes, initializes Platform
 * and installs the default refresh header and footer. It also creates the order notification
 * channel and turns incoming customer service messages into notifications. closeActivities walks
 * the tracked list to finish screens, and refreshUserInfo fetches the user and saves it through
 * UserDataStore.
 */
package com.zennevel.mall.common.base;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.advert.MessageWrapper;
import app.cache.UserDataStore;
import app.lib.core.base.config.Dimens;
import app.util.HttpHelper;
import app.util.JsonUtil;
import app.util.StatusBarUtils;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Message;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zennevel.mall.R;
import com.zennevel.mall.entity.RestResponse;
import com.zennevel.mall.entity.User;
import com.zennevel.mall.wxapi.Platform;

/**
 * 应用入口：记录存活的 Activity，初始化全局尺寸、微信平台、通知渠道和客服消息的通知
 */
public class App extends Application {

    /** 首页，closeActivities 不关闭它 */
    public static final String MAIN_ACTIVITY = "com.zennevel.mall.MainActivity";

    /** 订单通知的渠道（MessageWrapper.showNotification 使用） */
    public static final String ORDER_CHANNEL = "order_notification";

    /** 存活的 Activity，按创建顺序 */
    public final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Activities are added on creation and removed on destruction, so the list holds
                // every activity between those two callbacks, in creation order.
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });

        Dimens.screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Title bar height includes the status bar. For example, a 24 px status bar plus a 48 px
        // title_height gives 72.
        Dimens.titleBarHeight = StatusBarUtils.getStatusBarHeight(this)
                + getResources().getDimensionPixelSize(R.dimen.title_height);

        Platform.init(this);

        // 每个下拉刷新控件的默认头部和底部（优惠券列表没有自己设置）
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));

        createNotificationChannel();

        // 客服发来的消息：聊天界面不在前台时发通知（在前台时聊天界面自己显示）
        ChatClient.getInstance().chatManager().addMessageListener(messages -> {
            for (Message message : messages) {
                // The check runs per message, so while Dimens.chatVisible is false each message
                // gets its own notification, titled with the agent nickname.
                if (!Dimens.chatVisible) {
                    MessageWrapper wrapper = new MessageWrapper(message);
                    wrapper.showNotification(this, wrapper.getAgentNickname(), wrapper.getContent());
                }
            }
        });
    }

    /** 关闭除首页和 keep 以外的所有 Activity */
    public void closeActivities(Activity keep) {
        // Iterates over a copy because finishing leads to onActivityDestroyed removing entries
        // from the live list.
        for (Activity activity : new ArrayList<>(activities)) {
            // Matching is by class name, so every instance of the main activity is kept, as well
            // as the given one.
            if (activity == keep || MAIN_ACTIVITY.equals(activity.getClass().getName())) {
                continue;
            }
            // Activities already finishing are skipped, so finish is not called on them twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** 重新获取用户信息并保存（调用方随即关闭，所以不经过界面线程的回调） */
    public void refreshUserInfo(Activity activity) {
        // The application context is captured because the calling activity may already be gone
        // when the callback runs.
        final Context appContext = getApplicationContext();
        HttpHelper.create(activity, false).get("http://203.0.113.10/shop/app/userInfo//v2/userPublicBuy", new HttpHelper.HttpCallback() {
            @Override
            public void onResult(RestResponse response) {
                if (!response.isSuccess()) {
                    return;
                }
                User user = JsonUtil.fromJson(response.data, User.class);
                // A null parse result or a uid of 0 is treated as no user and not saved.
                if (user != null && user.getUid() != 0) {
                    UserDataStore.saveUser(appContext, user);
                }
            }
        });
    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android O; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // Creating a channel with an existing id adds no duplicate, so running this on
                // every launch is fine.
                NotificationChannel channel = new NotificationChannel(ORDER_CHANNEL, "订单通知", NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
            }
        }
    }
}
