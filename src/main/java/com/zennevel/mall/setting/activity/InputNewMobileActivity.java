/*
 * Collects a new mobile number of at least 11 characters, requests an SMS code for it, and
 * immediately opens BindNewMobileActivity with the number under the "mobile" extra. The code
 * request is fire-and-forget, since its callback is empty and the next screen starts its own
 * countdown. The button stays disabled until the input is long enough.
 */
package com.zennevel.mall.setting.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.inject.view.ViewId;
import app.core.base.common.listener.OnSingleClickListener;
import app.core.base.common.listener.TextWatcherAdapter;

import app.util.AesUtil;
import app.util.HttpHelper;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseActivity;
import com.zennevel.mall.common.widget.TitleBar;
import com.zennevel.mall.entity.RestResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@SuppressLint("NonConstantResourceId")
public class InputNewMobileActivity extends BaseActivity {

    @ViewId(R.id.mobile_input)
    public EditText mobileInput;
    /**
     * This field is bound to the confirm_button id, but it acts as the button that fetches the
     * code.
     */
    @ViewId(R.id.confirm_button)
    public Button nextButton;

    @Override
    public void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setTitleAndBack("绑定手机号");
    }

    /**
     * 发送验证码操作
     */
    public final void sendSmsCode() {
        // The phone is taken as typed; only the length gate in onCreate stands before this
        // request.
        String phone = mobileInput.getText().toString();
        String api = "http://203.0.113.1/shop/open/user/v1/sendSmsCode";
        Map<String, Object> data = new HashMap<>();
        String uuid = UUID.randomUUID().toString();
        data.put("phone", phone);
        data.put("uuid", uuid);
        // The secret is built the same way as in BindNewMobileActivity: phone, fixed salt text and
        // uuid joined, then encrypted by AesUtil.
        String secret = phone + "YOUR_SMS_SALT" + uuid;
        data.put("secret", AesUtil.encrypt(secret, "YOUR_AES_KEY", "1122334455667788"));

        // The result is ignored, so a failed send shows nothing here, and the user can only resend
        // from the next screen after its countdown.
        HttpHelper.create(context, false).post(api, data, new HttpHelper.HttpCallback() {
            @Override
            public void onResult(RestResponse response) {
            }
        });

        // 当获取按钮点击后就直接切换到输入验证码界面而不等待数据响应了
        Intent intent = new Intent(context, BindNewMobileActivity.class);
        // The key "mobile" must match what BindNewMobileActivity reads in onCreate.
        intent.putExtra("mobile", phone);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_input_new_mobile_phone);
        nextButton.setEnabled(false);
        nextButton.setTextColor(0xff202020);
        // 监听手机号的输入情况，输入满11位后可以点击按钮获取验证码
        mobileInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                String data = s.toString();
                // For example, 10 characters keep the button disabled and 11 enable it. Longer
                // input is not rejected here, and the isEnabled check avoids repeating the same
                // update.
                if (data.length() < 11) {
                    if (nextButton.isEnabled()) {
                        nextButton.setEnabled(false);
                        nextButton.setTextColor(0xff202020);
                    }
                } else {
                    nextButton.setEnabled(true);
                    nextButton.setTextColor(0xffffffff);
                }
            }
        });

        nextButton.setText("获取验证码");
        // The single-click listener keeps a fast double tap from sending two requests and opening
        // two bind screens.
        nextButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                sendSmsCode();
            }
        });
    }
}
