/*
 * Base for fragments. onAttach stores the host activity as context, onCreate calls
 * initClickListener before views exist, and onViewCreated injects @ViewId fields. bindTipLayout
 * inserts a tip view beside a content view in the fragment layout. showLoading and showTip show
 * the tip and hide the content, and hideTip reverses that. The tip is filled through
 * BaseActivity.StatusViews, so it matches the activity status view.
 */
package com.zennevel.mall.common.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.inject.view.ViewInjector;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zennevel.mall.R;

/**
 * Fragment 基类。
 * context 为所在的 Activity（onAttach 设置）；onCreate 调用 initClickListener()；
 * onViewCreated 注入 @ViewId 字段；bindTipLayout 后可在内容的位置显示加载中 / 提示。
 */
public class BaseFragment extends Fragment {

    public Context context;
    public boolean loaded = false;
    public View.OnClickListener clickListener;

    /** 内容视图及其旁边的提示视图 */
    private View contentLayout = null;
    private View tipView = null;

    public BaseFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Falls back to the given context when no activity is available.
        this.context = getActivity() != null ? getActivity() : context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initClickListener();
    }

    /** 子类在这里创建点击监听 */
    public void initClickListener() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewInjector.inject(this, view);
    }

    /** 下拉刷新 / 上拉加载使用经典的头部和底部 */
    public void initRefreshLayout(SmartRefreshLayout refreshLayout) {
        if (refreshLayout == null) {
            return;
        }
        // Uses context, so this must be called after onAttach.
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));
    }

    // ==================== 提示视图 ====================

    /**
     * 在 root 中找到 id 为 contentId 的视图，在它的父布局中紧挨着放一个提示视图（同样的布局参数，初始隐藏）
     */
    public void bindTipLayout(View root, int contentId) {
        if (root == null) {
            return;
        }
        View content = root.findViewById(contentId);
        // The root itself is rejected, so the tip is always placed inside the given layout rather
        // than beside it.
        if (content == null || content == root || !(content.getParent() instanceof ViewGroup)) {
            return;
        }
        // A tip from an earlier bind is removed, so only one exists.
        if (tipView != null && tipView.getParent() instanceof ViewGroup) {
            ((ViewGroup) tipView.getParent()).removeView(tipView);
        }
        ViewGroup parent = (ViewGroup) content.getParent();
        View tip = LayoutInflater.from(root.getContext()).inflate(R.layout.view_status, parent, false);
        tip.setVisibility(View.GONE);
        // The tip is placed right after the content with copied params, so it occupies the same
        // slot.
        parent.addView(tip, parent.indexOfChild(content) + 1,
                BaseActivity.StatusViews.copyLayoutParams(content.getLayoutParams()));
        tipView = tip;
        contentLayout = content;
    }

    /** 设置提示显示时隐藏的内容视图 */
    public void setContentLayout(View content) {
        // Lets a fragment hide a view other than the one bindTipLayout found. Showing still needs
        // a bound tip, because showTipView returns without one.
        this.contentLayout = content;
    }

    /** 显示“努力加载中...” */
    public void showLoading() {
        showTipView(0, "努力加载中...", null);
    }

    /** 在内容的位置显示提示：iconRes 不为 0 时显示图标；retry 不为 null 时点击重试 */
    public void showTip(int iconRes, String message, View.OnClickListener retry) {
        showTipView(iconRes, message, retry);
    }

    /** 隐藏提示，显示内容 */
    public void hideTip() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showTipView(int iconRes, String message, View.OnClickListener retry) {
        // Without a bound tip nothing changes, so the content stays visible.
        if (tipView == null) {
            return;
        }
        // Title is always null here, so the tip shows only an icon and the message.
        BaseActivity.StatusViews.bind(tipView, iconRes, null, message, retry);
        tipView.setVisibility(View.VISIBLE);
        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
    }
}
