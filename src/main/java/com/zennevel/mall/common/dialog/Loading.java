/*
 * Modal loading dialog whose text view is found once in the constructor, after setContentView.
 * Outside touches do not close it, while back press, left at its default, does.
 */
package com.zennevel.mall.common.dialog;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.zennevel.mall.R;

/**
 * 加载中对话框：转圈 + 文字。返回键可关闭，点外面不关闭。
 */
public class Loading extends AppCompatDialog {

    public final TextView textView;

    public Loading(Context context) {
        super(context, R.style.base_loading_dialog);
        setContentView(R.layout.dialog_loading);
        textView = findViewById(R.id.loading_text);
        setCanceledOnTouchOutside(false);
    }

    /** 在 show 之前设置提示文字 */
    public void setLoadingText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
}
