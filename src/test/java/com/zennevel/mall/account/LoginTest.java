/*
 * Exercises the login screen and what a login changes elsewhere: the Me tab nickname, the chat
 * client user, the stored token and user, and the new-user coupon entry. Other tests cover the
 * code-request countdown, button enabling, a wrong code and WeChat authorization. installWeChat
 * and answer let the WeChat path run with no WeChat app present. The first registers a package
 * named com.tencent.mm whose signature is taken from the SDK's own class file. The second builds
 * the response intent that WXEntryActivity receives and starts that activity with it.
 */
package com.zennevel.mall.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.hyphenate.chat.ChatClient;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zennevel.mall.MainActivity;
import com.zennevel.mall.R;
import com.zennevel.mall.mall.fragment.MeFragment;
import com.zennevel.mall.mall.widget.MainPagerLayout;
import com.zennevel.mall.setting.activity.LoginActivity;
import com.zennevel.mall.wxapi.Platform;
import com.zennevel.mall.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.cache.UserDataStore;
import app.util.DialogUtil;
import app.util.LoginGuard;
import app.util.PrefStore;

public class LoginTest extends AccountBase {

    @Test
    public void loginFromMeTabShowsTheUser() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Child 4 of the tab bar is the Me tab, and the same index reads its fragment from
        // MainPagerLayout.tabs.
        main.get().tabBar.getChildAt(4).performClick();
        MeFragment me = (MeFragment) MainPagerLayout.tabs[4].fragment;
        assertEquals("请先登录或注册", me.nicknameView.getText().toString());
        // Logging in between pause and resume means the fragment must refresh its nickname on
        // resume, because it is not rebuilt.
        main.pause();
        login("13800000000");
        main.resume();
        assertEquals("小明", me.nicknameView.getText().toString());
        assertEquals("1001", ChatClient.getInstance().currentUser);
        assertEquals(1001, server.uidOf(DialogUtil.getToken(app())));
        assertEquals(1001, UserDataStore.loadUser(app()).getUid());
        // This account is expected to have an empty coupon entry, while newUserKeepsCoupons
        // expects coupons for 13900000000, so the entry depends on which account logs in.
        assertEquals("", PrefStore.getString(app(), "new.user.coupon.properties"));
    }

    @Test
    public void loginScreenOpensWithTheLastPhone() {
        login("13900000000");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13900000000", a.phoneInput.getText().toString());
    }

    @Test
    public void codeRequestCountsDownAndButtonWaitsForInput() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ten digits is one short of the eleven the toast asks for, so no code is requested and
        // the button stays enabled.
        type(a, R.id.phone_input, "1380000000");
        tap(a, R.id.send_code);
        assertEquals("请输入11位的手机账户", toast());
        assertTrue(a.sendCodeView.isEnabled());
        type(a, R.id.phone_input, "13800000000");
        tap(a, R.id.send_code);
        // The countdown starts at 60 and disables the button. After pass(1000) it reads 59, and
        // after 59000 ms more (60 s in all) the button is enabled again with the retry text.
        assertEquals("倒计时60秒", a.sendCodeView.getText().toString());
        assertFalse(a.sendCodeView.isEnabled());
        await(() -> server.lastSmsCode("13800000000") != null);
        // The login button is enabled only with a six-digit code and an eleven-digit phone. Five
        // code digits, or a phone shortened to nine digits, keep it disabled.
        type(a, R.id.code_input, "12345");
        assertFalse(a.loginButton.isEnabled());
        type(a, R.id.code_input, "123456");
        assertTrue(a.loginButton.isEnabled());
        type(a, R.id.phone_input, "138000000");
        assertFalse(a.loginButton.isEnabled());
        pass(1000);
        assertEquals("倒计时59秒", a.sendCodeView.getText().toString());
        pass(59000);
        assertEquals("重新获取", a.sendCodeView.getText().toString());
        assertTrue(a.sendCodeView.isEnabled());
    }

    @Test
    public void newUserKeepsCoupons() {
        login("13900000000");
        assertTrue(PrefStore.getString(app(), "new.user.coupon.properties").contains("新人折扣券"));
    }

    @Test
    public void openingLoginLogsChatOutAndWrongCodeKeepsUserOut() {
        // A stale token and a chat session are set first, so that merely creating LoginActivity
        // can be seen to log the chat client out.
        DialogUtil.saveToken(app(), "stale");
        ChatClient.getInstance().login("1001", "x", null);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(ChatClient.getInstance().isLoggedInBefore());
        type(a, R.id.phone_input, "13800000000");
        tap(a, R.id.send_code);
        await(() -> server.lastSmsCode("13800000000") != null);
        // Types a code that always differs from the one the server sent: 111111 if the sent code
        // is 000000, otherwise 000000. The login therefore always fails.
        type(a, R.id.code_input, server.lastSmsCode("13800000000").equals("000000") ? "111111" : "000000");
        tap(a, R.id.login_button);
        await(() -> "验证码错误".equals(toast()));
        assertFalse(LoginGuard.isLoggedIn(app()));
        assertEquals("", DialogUtil.getToken(app()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void wechatAnswerPostsCodeOrCancels() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(a, R.id.wx_login_id);
        // Before installWeChat no com.tencent.mm package exists, and tapping the WeChat button
        // leaves no pending callback.
        assertNull(Platform.getInstance().pendingCallback); // WeChat not installed
        installWeChat();
        tap(a, R.id.wx_login_id);
        Intent sent = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // An ERR_OK answer with a code is followed until the loading dialog has been created and
        // dismissed again.
        answer(BaseResp.ErrCode.ERR_OK, "wx-xiaoming");
        await(() -> a.loading != null && !a.loading.isShowing());
        tap(a, R.id.wx_login_id);
        // An ERR_OK answer with an empty code ends in the authorization-failed toast. The cancel
        // answer shows its toast at once, so that check needs no await.
        answer(BaseResp.ErrCode.ERR_OK, "");
        await(() -> "微信授权失败".equals(toast()));
        tap(a, R.id.wx_login_id);
        answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("取消登录", toast());
    }

    /** Installs a package com.tencent.mm signed with the certificate the SDK checks for. */
    static void installWeChat() throws Exception {
        // The class file is read as ISO_8859_1 so each byte becomes exactly one char and the regex
        // sees the bytes unchanged. The first lowercase hex run starting with 308202eb is taken as
        // the signature.
        try (InputStream in = a.class.getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
            Matcher cert = Pattern.compile("308202eb[0-9a-f]+").matcher(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
            // If the run is not found in the SDK class, the test stops here rather than failing
            // later with a confusing error.
            assertTrue(cert.find());
            PackageInfo info = new PackageInfo();
            info.packageName = "com.tencent.mm";
            info.signatures = new Signature[]{new Signature(cert.group())};
            // Robolectric's package manager shadow then reports com.tencent.mm as installed with
            // that signature.
            shadowOf(app().getPackageManager()).installPackage(info);
        }
    }

    /** Delivers WeChat's authorization answer to WXEntryActivity the way WeChat sends it. */
    static void answer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle extras = new Bundle();
        // toBundle writes errCode and code into the extras WXEntryActivity will read.
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        // The checksum is computed by the SDK's own a.a over the same content, version and package
        // that go into the extras. Changing any of those three extras without recomputing the
        // checksum would make them disagree.
        Intent intent = new Intent(app(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 638058496)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, 638058496, "com.tencent.mm"));
        // setup runs the activity through create, start and resume, so it handles the intent as if
        // WeChat had sent it.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }
}
