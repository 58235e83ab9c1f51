/*
 * Base for dialog fragments. onAttach stores the host activity as context, and onViewCreated
 * injects @ViewId fields from the dialog's view. onStart applies width, height and gravity to the
 * window, so subclasses set those fields in onCreate, before the dialog starts.
 */
package com.zennevel.mall.common.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.inject.view.ViewInjector;

/**
 * 对话框基类：context 为所在的 Activity；width、height、gravity 在 onStart 时应用到窗口
 */
public class BaseDialog extends DialogFragment {

    public Context context;

    public int width = ViewGroup.LayoutParams.MATCH_PARENT;
    public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    public int gravity = Gravity.CENTER;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Falls back to the given context when no activity is available.
        this.context = getActivity() != null ? getActivity() : context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewInjector.inject(this, view);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Applied in onStart because the dialog and its window exist by then.
                window.setLayout(width, height);
                window.setGravity(gravity);
            }
        }
    }

    /** 显示对话框；已经添加过时不做任何事 */
    public void show(FragmentManager manager) {
        // isAdded stops the same instance being added twice. The class name serves as the fragment
        // tag.
        if (isAdded()) {
            return;
        }
        show(manager, getClass().getName());
    }
}
