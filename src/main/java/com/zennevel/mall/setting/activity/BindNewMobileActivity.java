/*
 * Binds a new mobile number, passed in through the "mobile" intent extra, to the account once the
 * user enters the SMS code sent to it. On create it disables resending and starts a one-second
 * countdown from 60, because the previous screen has already requested a code. Typing at least six
 * characters enables the confirm button, which asks for a second confirmation before posting the
 * phone and code. Failure shows a non-cancellable error alert. Success shows an alert whose
 * dismissal refreshes the user info and closes the screen. When the countdown reaches zero,
 * tapping the countdown text sends a new code and restarts it, with the countdown field shared
 * between sendSmsCode and the tick listener.
 */
package com.zennevel.mall.setting.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.inject.view.ViewId;
import app.core.base.common.listener.OnSingleClickListener;
import app.core.base.common.listener.TextWatcherAdapter;

import app.util.AesUtil;
import app.util.CountdownTimer;
import app.util.HttpHelper;
import app.util.ToastUtils;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.App;
import com.zennevel.mall.common.base.BaseActivity;
import com.zennevel.mall.common.dialog.Alert;
import com.zennevel.mall.common.dialog.Loading;
import com.zennevel.mall.common.widget.TitleBar;
import com.zennevel.mall.entity.RestResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BindNewMobileActivity extends BaseActivity {

    @ViewId(R.id.tip_text)
    public TextView tipText;
    @ViewId(R.id.code_input)
    public EditText codeInput;
    @ViewId(R.id.confirm_button)
    public Button confirmButton;
    @ViewId(R.id.countdown_text)
    public TextView countdownText;

    /**
     * Read once in onCreate and used both as the bind target and as the resend target, so every
     * request in this screen goes to the same number.
     */
    public String mobile; // 要更换的新手机号

    /**
     * Shared state: the tick listener decrements it and resets it to 60 at zero, and sendSmsCode
     * displays whatever value it holds before starting a new countdown.
     */
    public int countdown = 60; // 倒计时秒数，默认为60
    /**
     * At most one live timer is kept here; startCountdown stops any previous one before replacing
     * it.
     */
    public CountdownTimer countdownTimer = null;
    /**
     * Null until initClickListeners runs, so the setOnClickListener calls in onCreate only take
     * effect if that has happened first.
     */
    public View.OnClickListener clickListener = null;

    @Override
    public void initClickListeners() {
        clickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // One listener serves both the confirm button and the countdown text, so the view
                // id picks the action.
                switch (v.getId()) {
                    case R.id.confirm_button:
                        showConfirmDialog();
                        break;
                    case R.id.countdown_text:
                        sendSmsCode();
                        break;
                }
            }
        };
    }

    @Override
    public void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setTitleAndBack("绑定手机号");
    }

    /**
     * 在用户点击了确定按钮后弹出对话框，要求用户进行二次确认
     */
    public final void showConfirmDialog() {
        // The alert is inherited from the base class and reused, so its confirm listener is
        // replaced on every show and one confirmation sends one bind request.
        if(alert == null) {
            alert = new Alert();
        }
        alert.setMessage("您确定要执行新手机号绑定操作吗？");
        alert.setModel(Alert.Model.Normal);
        alert.setOnConfirmListener(new Alert.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Created lazily and reused across attempts, so repeated confirms do not stack new
                // loading dialogs.
                if(loading == null) {
                    loading = new Loading(context);
                }
                loading.setLoadingText("请稍后...");
                loading.show();

                String api = "http://203.0.113.1/shop/app/userInfo/bind/mobile";
                Map<String, Object> data = new HashMap<>();
                data.put("phone", mobile);
                // The code is sent exactly as typed, with no trimming or length check beyond the
                // six-character gate on the button.
                data.put("code", codeInput.getText().toString());
                HttpHelper.create(context, true).post(api, data, new HttpHelper.HttpCallback() {
                    @Override
                    public void onResult(RestResponse response) {
                        // Dismissed before branching, so the loading dialog closes on both success
                        // and failure.
                        loading.dismiss();
                        if(!response.isSuccess()) {
                            // 绑定失败了，显示错误对话框
                            showBindError(response);
                            return;
                        }
                        // 绑定成功，显示成功提示
                        showBindSuccess();
                    }
                });
            }
        });
        alert.show(getSupportFragmentManager());
    }

    /**
     * 显示绑定操作错误的对话框
     * @param response 返回的错误对象
     */
    public final void showBindError(RestResponse response) {
        Alert alert = new Alert();
        alert.setCanCancel(false); // 专门针对这种错误的判断不允许取消对话框
        alert.setModel(Alert.Model.Error);
        // The server's message is shown as is, with no local fallback text.
        alert.setMessage(response.msg);
        alert.show(getSupportFragmentManager());
    }

    /**
     * 在绑定成功后提示用户绑定成功了
     */
    public final void showBindSuccess() {
        Alert alert = new Alert();
        alert.setModel(Alert.Model.Success);
        alert.setMessage("绑定成功");
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((App)getApplication()).refreshUserInfo(BindNewMobileActivity.this);
                finish();
            }
        });
        alert.show(getSupportFragmentManager());
    }

    /**
     * 发送验证码到指定的手机号
     */
    public final void sendSmsCode() {
        String api = "http://203.0.113.1/shop/open/user/v1/sendSmsCode";
        Map<String, Object> data = new HashMap<>();
        // A fresh uuid per request goes both into its own field and into the encrypted secret.
        String uuid = UUID.randomUUID().toString();
        data.put("phone", mobile);
        data.put("uuid", uuid);
        // The secret is the phone, a fixed salt text and the uuid joined in that order, then
        // encrypted by AesUtil with fixed key and IV arguments.
        String secret = mobile + "YOUR_SMS_SALT" + uuid;
        data.put("secret", AesUtil.encrypt(secret, "YOUR_AES_KEY", "1122334455667788"));
        HttpHelper.create(context, false).post(api, data, new HttpHelper.HttpCallback() {
            @Override
            public void onResult(RestResponse response) {
                // Only failures are reported, as a toast, and the countdown below starts without
                // waiting for this asynchronous result.
                if (!response.isSuccess()) ToastUtils.showToast(context, response.msg);
            }
        });

        // Disabling the text keeps it from being clicked again while the countdown runs.
        countdownText.setEnabled(false);
        countdownText.setTextColor(0xff9a9a9a);
        // The countdown is back at 60 here, because the tick resets it at zero before re-enabling
        // the text, so the text starts at 60 seconds.
        countdownText.setText(String.valueOf(countdown));
        countdownText.append("秒可重发");
        startCountdown();
    }

    /**
     * 开始倒计时
     */
    public final void startCountdown() {
        // Stopping the old timer first keeps two listeners from decrementing the shared countdown,
        // which would halve the wait.
        if (countdownTimer != null) {
            countdownTimer.stop();
            countdownTimer = null;
        }
        countdownTimer = new CountdownTimer(context);
        // Ticks every 1000 ms. Starting from 60, the 59th tick shows 1, and the 60th reaches 0,
        // resets to 60, stops the timer and re-enables the text.
        countdownTimer.schedule(new CountdownTimer.TickListener() {
            @Override
            public void run() {
                countdown--;
                if (countdown == 0) { // 倒计时到0则重置为初始值并重新回显
                    countdown = 60;
                    countdownTimer.stop();
                    countdownTimer = null;
                    countdownText.setEnabled(true);
                    countdownText.setTextColor(0xff202020); // 使用其他颜色显示按钮是可用状态
                    countdownText.setText("重新获取");
                } else {
                    countdownText.setText(String.valueOf(countdown));
                    countdownText.append("秒可重发");
                    countdownText.setTextColor(0xff9a9a9a);
                }
            }
        }, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_sms_code);
        // The number comes from InputNewMobileActivity under the same "mobile" key.
        mobile = getIntent().getStringExtra("mobile");
        tipText.setText("验证码已发送到 ");
        tipText.append(mobile);
        confirmButton.setEnabled(false);
        confirmButton.setTextColor(0xff202020);
        // 设置倒计时文本和控制
        countdownText.setText(String.valueOf(countdown));
        countdownText.append("s后重新获取");
        countdownText.setTextColor(0xff9a9a9a);
        countdownText.setEnabled(false);
        // The listener fires only once the tick at zero re-enables the text.
        countdownText.setOnClickListener(clickListener);
        // 开始倒计时，界面刚出来的时候不允许重新发送验证码
        startCountdown();
        // 监听验证码的输入情况，当全部输入后可以点击确定按钮进行绑定
        codeInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                String data = s.toString();
                // Fewer than six characters disables the button, and the isEnabled check skips
                // redundant updates. For example, "12345" keeps it off, "123456" turns it on, and
                // deleting one character turns it off again.
                if (data.length() < 6) {
                    if (confirmButton.isEnabled()) {
                        confirmButton.setEnabled(false);
                        confirmButton.setTextColor(0xff202020);
                    }
                } else {
                    confirmButton.setEnabled(true);
                    confirmButton.setTextColor(0xffffffff);
                }
            }
        });

        // The confirm button shares the dispatching listener with the countdown text.
        confirmButton.setOnClickListener(clickListener);
        confirmButton.setEnabled(false);
        confirmButton.setTextColor(0xff999999);
        confirmButton.setText("确定");
    }
}
