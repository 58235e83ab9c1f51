/*
 * Runs phone-number and SMS-code login. requestSmsCode validates the number, starts a 60-step
 * countdown on the send-code view and posts an encrypted code request. The two TextWatcher
 * callbacks enable the login button only for a complete phone and code. doLogin posts the phone
 * and code to the server, logs the returned uid into the chat client, then stores the coupon,
 * account and user and leaves the screen. The click handlers come from clickListener, which
 * initClickListeners must create before onCreate attaches it; otherwise null is attached and taps
 * do nothing. startWxLogin runs a third-party authorization through Platform and posts the
 * returned code.
 */
package com.zennevel.mall.setting.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.cache.UserDataStore;
import app.inject.view.ViewId;
import app.core.base.common.listener.OnSingleClickListener;
import app.util.AesUtil;
import app.util.CollectionUtil;
import app.util.CountdownTimer;
import app.util.DialogUtil;
import app.util.HttpHelper;
import app.util.PrefStore;
import app.util.PushHelper;
import app.util.ToastUtils;
import app.lib.core.share.ShareCallback;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseActivity;
import com.zennevel.mall.common.dialog.Loading;
import com.zennevel.mall.common.widget.TitleBar;
import com.zennevel.mall.entity.JSONObject;
import com.zennevel.mall.entity.RestResponse;
import com.zennevel.mall.entity.User;
import com.zennevel.mall.wxapi.Platform;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 登录页
 */
@SuppressLint("NonConstantResourceId")
public class LoginActivity extends BaseActivity implements TextWatcher {

    /**
     * One single-click handler shared by the send-code, login and third-party login views; it is
     * null until initClickListeners runs.
     */
    public View.OnClickListener clickListener = null;

    /**
     * Remaining countdown steps for resending a code; requestSmsCode resets it to 60 and each
     * timer tick subtracts one.
     */
    public int countdown = 60 ;
    /**
     * The running countdown, or null when none runs; onDestroy stops it so later ticks do not
     * touch the send-code view after the screen is gone.
     */
    public CountdownTimer countdownTimer = null;

    @ViewId(R.id.phone_input)
    public EditText phoneInput;
    @ViewId(R.id.code_input)
    public EditText codeInput;
    @ViewId(R.id.send_code)
    public TextView sendCodeView;
    @ViewId(R.id.login_button)
    public Button loginButton;
    @ViewId(R.id.agreement)
    public TextView agreementView;

    @Override
    public void initClickListeners() {

        // Chooses the action by view id; taps on any other view are ignored.
        clickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                int id = v.getId();
                if (id == R.id.login_button) {
                    doLogin();
                } else if (id == R.id.send_code) {
                    requestSmsCode();
                } else if (id == R.id.wx_login_id) {
                    startWxLogin();
                }
            }
        };
    }

    @Override
    public void initTitleBar() {
        TitleBar bar = findViewById(R.id.titlebar);
        bar.setTitleAndBack(context.getResources().getString(R.string.app_name));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Both input fields register this watcher, so an edit to either one re-evaluates the button.
     * Only exactly 11 phone characters and exactly 6 code characters enable it: 11 and 5 leave it
     * disabled, and 12 and 6 do as well.
     */
    @Override
    public void afterTextChanged(Editable editable) {

        boolean enable = phoneInput.getText().length() == 11 && codeInput.getText().length() == 6;
        loginButton.setEnabled(enable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status-bar flags are applied to the window before the layout is set.
        setStatusBarStyle();

        setContentView(R.layout.activity_login);

        //预设手机号
        phoneInput.setText(PrefStore.getString(context, "login.account.properties"));

        sendCodeView.setOnClickListener(clickListener);

        findViewById(R.id.wx_login_id).setOnClickListener(clickListener);

        // The isBind extra only changes the button label; the request in doLogin is the same
        // either way.
        boolean isBind = getIntent().getBooleanExtra("isBind", false);

        Button btn = findViewById(R.id.login_button);
        btn.setText(isBind ? "绑定手机号并登录" : "登录");
        btn.setOnClickListener(clickListener);

        // A session left in the chat client is logged out asynchronously and its result is
        // ignored; doLogin later logs in again with the uid returned by the server.
        if (ChatClient.getInstance().isLoggedInBefore()) {
            ChatClient.getInstance().logout(true, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int code, String error) {
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
        }

        setupAgreementText();

        // 监听输入 登录按钮状态
        phoneInput.addTextChangedListener(this);
        codeInput.addTextChangedListener(this);
        // The watchers are added after the pre-fill, so that setText did not run afterTextChanged;
        // the button is disabled explicitly until the user edits a field.
        loginButton.setEnabled(false);
    }

    @Override
    public void onDestroy() {
        // Stops the countdown before teardown so it does not keep ticking against this activity.
        if (countdownTimer != null) countdownTimer.stop();
        super.onDestroy();
    }

    /**
     * Builds the agreement line from four appended pieces: grey lead text, a white clickable
     * service-agreement title, a grey conjunction and a white clickable privacy-policy title. Each
     * title opens WebViewActivity with its page passed under the "url" extra.
     */
    public final void setupAgreementText() {

        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString ss = new SpannableString("点击登录表示您已同意");

        //设置文字的前景色
        ss.setSpan(new ForegroundColorSpan(0xFF9A9A9A), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(ss);

        String appName = context.getResources().getString(R.string.app_name);

        ss = new SpannableString("《" + appName + "服务协议》");
        ss.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", "http://203.0.113.10/LuxuryAdmin/open/service.html");
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(0xFFFFFFFF);
                        ds.setUnderlineText(false);
                    }
                },
                0,
                ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(ss);

        ss = new SpannableString("和");
        ss.setSpan(new ForegroundColorSpan(0xFF9A9A9A), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(ss);

        ss = new SpannableString("《" + appName + "隐私政策》");
        ss.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", "http://203.0.113.10/LuxuryAdmin/open/privacy_policy.html");
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(0xFFFFFFFF);
                        ds.setUnderlineText(false);
                    }
                },
                0,
                ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(ss);

        agreementView.setText(builder);
        // The TextView delivers ClickableSpan taps only with LinkMovementMethod; the transparent
        // highlight stops a coloured box from appearing on tap.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementView.setHighlightColor(0x00000000);
    }

    /**
     * 执行登录
     */
    public final void doLogin() {

        String phone = phoneInput.getText().toString();
        // Only a number shorter than 11 characters is rejected here. The login button needs
        // exactly 11, so a longer number is blocked only by the button state.
        if (phone.length() < 11) {
            ToastUtils.showToast(context, "请输入11位的手机账户");
            return;
        }

        String code = codeInput.getText().toString();

        if (code.isEmpty()) {
            ToastUtils.showToast(context, "请输入短信验证码");
            return;
        }

        // One Loading dialog is created on first use and reused for later attempts; startWxLogin
        // shares the same field.
        if (loading == null)
            loading = new Loading(context);
        loading.setLoadingText("登录中...");
        loading.show();

        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);

        HttpHelper helper = HttpHelper.create(context, true);
        helper.post("http://203.0.113.10/shop/open/auth/verifCodeLogin", params, new HttpHelper.HttpCallback() {
            @Override
            public void onResult(RestResponse resp) {
                // On server failure the saved token is cleared through DialogUtil.saveToken, the
                // dialog is closed and the server message is shown.
                if (!resp.isSuccess()) {
                    loading.dismiss();
                    DialogUtil.saveToken(context, "");
                    ToastUtils.showToast(context, resp.msg);
                    return;
                }

                JSONObject json = JSONObject.parse(resp.data);

                final User user = new User();
                user.setUid(json.getInt("uid"));
                user.setNickname(json.getString("nickname"));
                user.setPassword(json.getString("hxPassword"));

                // Stops the login when uid is 0 or less, or when CollectionUtil.isNotEmpty rejects
                // the hxPassword value. Both values are needed for the chat login below.
                if (user.getUid() <= 0 || !CollectionUtil.isNotEmpty(user.getPassword())) {
                    loading.dismiss();
                    ToastUtils.showToast(context, "登录失败，用户资料错误");
                    return;
                }

                // 环信登录
                ChatClient.getInstance().login(String.valueOf(user.getUid()), user.getPassword(), new Callback() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                loading.dismiss();

                                // The coupon is stored only when present; an empty value leaves
                                // any earlier stored coupon as it is.
                                String newUserCoupon = json.getString("coupon");
                                if (CollectionUtil.isNotEmpty(newUserCoupon)) {
                                    PrefStore.put(context, "new.user.coupon.properties", newUserCoupon);
                                }

                                // Saving the phone here is what onCreate reads back to pre-fill
                                // the field next time.
                                PrefStore.put(context, "login.account.properties", phone);

                                UserDataStore.saveUser(context, user);

                                PushHelper.uploadPushToken(context);

                                // The user is saved and the push token is uploaded before
                                // onBackPressed leaves the screen.
                                onBackPressed();
                            }
                        });
                    }

                    @Override
                    public void onError(int i, String s) {
                        // When the chat login fails, the token is cleared as well, so a server
                        // login without a chat session is not kept.
                        DialogUtil.saveToken(context, "");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.dismiss();
                                ToastUtils.showToast(context, "系统登录失败，客服系统异常！");
                            }
                        });
                    }

                    @Override
                    public void onProgress(int i, String s) {
                    }
                });
            }
        });
    }

    /**
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M). Older versions get a black bar
     * behind the full-screen layout; newer ones get a transparent bar with dark icons.
     */
    public final void setStatusBarStyle() {

        Window window = getWindow();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.BLACK);
        } else {
            // 浅色主题
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public final void requestSmsCode() {

        String phone = phoneInput.getText().toString();
        if (phone.length() < 11) {
            ToastUtils.showToast(context, "请输入11位的手机账户");
            return;
        }

        // The countdown starts before the request is sent. A failed request only shows the server
        // message and does not re-enable the send-code view early.
        codeInput.requestFocus();

        this.countdown = 60;

        // Stops any earlier timer so that two timers never decrement the shared countdown.
        if (this.countdownTimer != null) {
            this.countdownTimer.stop();
        }

        // 设置按钮不可点击
        sendCodeView.setEnabled(false);
        sendCodeView.setTextColor(0xFFA1A1A1);

        sendCodeView.setText("倒计时");
        sendCodeView.append(String.valueOf(this.countdown));
        sendCodeView.append("秒");

        countdownTimer = new CountdownTimer(context);
        // Each tick subtracts one, with 1000 passed as the interval. From 60 the view shows 59, 58
        // and so on. When the 60th tick reaches 0, the timer is stopped and cleared and the view
        // is re-enabled with the retry label.
        countdownTimer.schedule(new CountdownTimer.TickListener() {
            @Override
            public void run() {

                countdown--;

                if (countdown <= 0) {

                    countdownTimer.stop();
                    countdownTimer = null;

                    sendCodeView.setText("重新获取");
                    sendCodeView.setTextColor(0xFF3F6D9F);
                    sendCodeView.setEnabled(true);
                } else {
                    sendCodeView.setText("倒计时");
                    sendCodeView.append(String.valueOf(countdown));
                    sendCodeView.append("秒");
                }
            }
        }, 1000);

        Map<String, Object> params = new HashMap<>();
        // Each request gets a fresh UUID. It is sent as plain text and is also part of the
        // AES-encrypted secret, together with the phone and a fixed middle string, using the key
        // and IV above.
        String uuid = UUID.randomUUID().toString();
        String apiKey = "REPLACE_ME_KEY16";
        String iv = "1122334455667788";
        String secret = AesUtil.encrypt(phone + "REPLACE_ME_SALT" + uuid, apiKey, iv);
        params.put("phone", phone);
        params.put("uuid", uuid);
        params.put("secret", secret);

        HttpHelper helper = HttpHelper.create(context, true);
        helper.post("http://203.0.113.10/shop/open/user/v1/sendSmsCode", params, new HttpHelper.HttpCallback() {
            @Override
            public void onResult(RestResponse resp) {
                if (!resp.isSuccess()) {
                    ToastUtils.showToast(context, resp.msg);
                }
            }
        });
    }

    public final void startWxLogin() {
        Platform.getInstance().authorize(new ShareCallback() {
            @Override
            public void onResult(BaseResp response) {
                // Only ERR_OK continues; every other code, errors included, shows the same
                // cancellation toast. On ERR_OK the response is cast to SendAuth.Resp, and its
                // code is posted.
                if (response.errCode == BaseResp.ErrCode.ERR_OK) {

                    if (loading == null)
                        loading = new Loading(context);
                    loading.setLoadingText("请稍后...");
                    loading.show();

                    SendAuth.Resp resp = (SendAuth.Resp) response;

                    Map<String, Object> params = new HashMap<>();
                    params.put("code", resp.code);

                    HttpHelper helper = HttpHelper.create(context, true);
                    helper.post("http://203.0.113.10/shop/open/auth/wxLogin", params, new HttpHelper.HttpCallback() {
                        @Override
                        public void onResult(RestResponse resp) {

                            // The dialog is closed before the result is checked, so it closes on
                            // success and on failure alike.
                            loading.dismiss();

                            if (!resp.isSuccess()) {
                                ToastUtils.showToast(context, resp.msg);
                                return;
                            }

                            JSONObject json = JSONObject.parse(resp.data);
                            // 未绑定手机号的情况暂不处理
                            if (json.getInt("isBindPhone") < 1) {
                            }

                        }
                    });
                } else {
                    ToastUtils.showToast(context, "取消登录");
                }
            }
        });
    }
}
