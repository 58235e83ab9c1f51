/*
 * Lets the user submit free-text feedback of up to 200 characters. The confirm button calls
 * submitFeedback, which rejects empty text with a toast, shows a loading dialog and posts the text
 * as "description". A failure shows an error alert and keeps the screen open. A success shows an
 * alert whose dismissal finishes the activity.
 */
package com.zennevel.mall.setting.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import app.inject.view.ViewId;
import app.core.base.common.listener.OnSingleClickListener;
import app.core.base.common.filter.TextInputFilter;

import app.util.HttpHelper;
import app.util.ToastUtils;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseActivity;
import com.zennevel.mall.common.dialog.Alert;
import com.zennevel.mall.common.dialog.Loading;
import com.zennevel.mall.common.widget.TitleBar;
import com.zennevel.mall.entity.RestResponse;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NonConstantResourceId")
public class FeedbackActivity extends BaseActivity {

    @ViewId(R.id.feedback_input)
    public EditText feedbackInput;

    /**
     * Null until initClickListeners runs, and attached in onCreate only to the confirm button.
     */
    public View.OnClickListener clickListener = null;

    @Override
    public void initClickListeners() {
        clickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Any view using this listener submits, since the view is not checked.
                submitFeedback(); // 提交反馈
            }
        };
    }

    @Override
    public void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setTitleAndBack("意见反馈");
    }

    /**
     * 提交反馈信息
     */
    public final void submitFeedback() {
        String content = feedbackInput.getText().toString();
        // Only a truly empty string is rejected; text made only of spaces is still submitted.
        if(content.isEmpty()) {
            ToastUtils.showToast(context, "请输入意见内容");
            return;
        }

        // Created lazily and reused, so repeated submits share one loading dialog.
        if(loading == null) {
            loading = new Loading(context);
        }
        loading.setLoadingText("提交中...");
        loading.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("description", content);
        String api = "http://203.0.113.1/shop/app/suggestion/add";
        HttpHelper.create(context, true).post(api, params, new HttpHelper.HttpCallback() {
            @Override
            public void onResult(RestResponse response) {
                // Dismissed before either branch, so the loading dialog never stays open after a
                // response.
                loading.dismiss();
                if(!response.isSuccess()) {
                    Alert.showError(getSupportFragmentManager(), response.msg, false);
                    return;
                }
                Alert.showSuccess(getSupportFragmentManager(), "提交成功", true, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The screen closes only when the success alert is dismissed, not when the
                        // response arrives.
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(0xffffffff));

        setContentView(R.layout.activity_feedback);

        // 创建输入过滤器，最大输入200字
        InputFilter[] filters = new InputFilter[2];
        // setFilters replaces any filters from the layout, so both TextInputFilter and the
        // 200-character limit are set together here.
        filters[0] = new TextInputFilter();
        filters[1] = new InputFilter.LengthFilter(200);
        feedbackInput.setFilters(filters);

        findViewById(R.id.confirm_button).setOnClickListener(clickListener);
    }
}
