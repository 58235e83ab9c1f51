/*
 * Base for activities that fixes a call order. onCreate sets context and calls initClickListeners
 * before any content exists. setContentView injects @ViewId fields before initTitleBar, so
 * subclasses can use injected views there. bindLoadingView inserts a status view next to a chosen
 * content view, after which showLoading, showError and showContent swap visibility between the
 * two. StatusViews holds the layout-param copying and status binding shared with BaseFragment.
 */
package com.zennevel.mall.common.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.inject.view.ViewInjector;

import com.zennevel.mall.R;
import com.zennevel.mall.common.dialog.Alert;
import com.zennevel.mall.common.dialog.Loading;

/**
 * Activity 基类。
 * onCreate：context = this，然后 initClickListeners()；
 * setContentView(int)：注入 @ViewId 字段，然后 initTitleBar()；
 * bindLoadingView 绑定内容视图后，可在内容的位置显示加载中 / 出错状态。
 */
public class BaseActivity extends AppCompatActivity {

    public Context context;
    public Loading loading = null;
    public Alert alert = null;

    /** bindLoadingView 绑定的内容视图及其旁边的状态视图 */
    private View contentView = null;
    private View statusView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is set before initClickListeners, so subclass listeners can already use it.
        context = this;
        initClickListeners();
    }

    /** 子类在这里创建点击监听 */
    public void initClickListeners() {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection must follow super.setContentView because the views exist only once the layout
        // is inflated.
        ViewInjector.inject(this);
        initTitleBar();
    }

    /** 子类在这里设置标题栏 */
    public void initTitleBar() {
    }

    /** 白色状态栏、深色图标 */
    public void initStatusBar() {
        Window window = getWindow();
        // Clearing translucent status and enabling system bar backgrounds are both needed for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.setStatusBarColor(Color.WHITE);
            View decor = window.getDecorView();
            // The light flag is ORed into the existing flags, so other system UI settings are
            // kept.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // 低版本不能用深色图标，用灰色状态栏保证图标可见
            window.setStatusBarColor(0xFF999999);
        }
    }

    // ==================== 加载状态 ====================

    /**
     * 把 id 为 contentId 的视图作为内容：在它的父布局中紧挨着放一个状态视图（同样的布局参数，初始隐藏）
     */
    public void bindLoadingView(int contentId) {
        View content = findViewById(contentId);
        // Nothing happens when the id is missing or the view has no ViewGroup parent to insert
        // into.
        if (content == null || !(content.getParent() instanceof ViewGroup)) {
            return;
        }
        // A status view from an earlier binding is removed first, so rebinding leaves only one.
        if (statusView != null && statusView.getParent() instanceof ViewGroup) {
            ((ViewGroup) statusView.getParent()).removeView(statusView);
        }
        ViewGroup parent = (ViewGroup) content.getParent();
        View status = LayoutInflater.from(this).inflate(R.layout.view_status, parent, false);
        status.setVisibility(View.GONE);
        // The status view is inserted right after the content with a copy of its params, so it
        // takes the same place. For example, content at index 2 puts the status view at 3.
        parent.addView(status, parent.indexOfChild(content) + 1, StatusViews.copyLayoutParams(content.getLayoutParams()));
        contentView = content;
        statusView = status;
    }

    /** 显示“努力加载中...”，隐藏内容 */
    public void showLoading() {
        // All three state methods do nothing until bindLoadingView has succeeded.
        if (contentView == null || statusView == null) {
            return;
        }
        StatusViews.bind(statusView, 0, null, "努力加载中...", null);
        contentView.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
    }

    /** 显示内容，隐藏状态视图 */
    public void showContent() {
        if (contentView == null || statusView == null) {
            return;
        }
        contentView.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
    }

    /**
     * 在内容的位置显示错误：textRes 不为 0 时作为标题，message 在下面；retry 不为 null 时点击重试
     */
    public void showError(int textRes, String message, View.OnClickListener retry) {
        if (contentView == null || statusView == null) {
            return;
        }
        // A zero textRes gives a null title, which bind then hides.
        String title = textRes != 0 ? getString(textRes) : null;
        StatusViews.bind(statusView, 0, title, message, retry);
        contentView.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
    }

    /**
     * 状态视图（res/layout/view_status.xml）的公共操作，BaseActivity 和 BaseFragment 共用
     */
    static final class StatusViews {

        private StatusViews() {
        }

        /** 复制布局参数（两个视图不能共用同一个对象） */
        static ViewGroup.LayoutParams copyLayoutParams(ViewGroup.LayoutParams source) {
            // Without source params, the status view fills its parent.
            if (source == null) {
                return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            try {
                // Uses the runtime class's copy constructor so subclass fields such as weight or
                // gravity survive. For example, LinearLayout.LayoutParams copies through its own
                // constructor.
                return source.getClass().getConstructor(source.getClass()).newInstance(source);
            } catch (Exception e) {
                // When no such constructor exists, falls back to copying the margins, or else only
                // width and height.
                if (source instanceof ViewGroup.MarginLayoutParams) {
                    return new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) source);
                }
                return new ViewGroup.LayoutParams(source);
            }
        }

        /**
         * The icon and title are shown only when given, and the message is always set, with null
         * becoming empty. The whole view is clickable only when retry is non-null.
         */
        static void bind(View status, int iconRes, String title, String message, View.OnClickListener retry) {
            ImageView iconView = status.findViewById(R.id.status_icon);
            TextView titleView = status.findViewById(R.id.status_title);
            TextView messageView = status.findViewById(R.id.status_message);
            if (iconRes != 0) {
                iconView.setImageResource(iconRes);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
            if (title != null && !title.isEmpty()) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
            messageView.setText(message == null ? "" : message);
            status.setOnClickListener(retry);
            // setOnClickListener alone makes a view clickable, so clickability is reset explicitly
            // to clear it when retry is null.
            status.setClickable(retry != null);
        }
    }
}
