/*
 * Tests changing the bound phone number. The first test checks that the input screen enables its
 * button only for a full number, that it passes the number on and has a code sent, and that the
 * bind screen confirms through two alerts and updates both the server record and the cached user.
 * The second test checks the resend countdown and a rejected code that leaves the server's phone
 * unchanged.
 */
package com.zennevel.mall.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zennevel.mall.R;
import com.zennevel.mall.common.dialog.Alert;
import com.zennevel.mall.setting.activity.BindNewMobileActivity;
import com.zennevel.mall.setting.activity.InputNewMobileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.cache.UserDataStore;

public class BindMobileTest extends AccountBase {

    /**
     * An 11-digit number; the 10-digit "1370000000" typed first must leave the button disabled.
     */
    static final String NEW = "13700000000";

    @Test
    public void newMobileIsBoundThroughTheStandIn() {
        login("13800000000");
        InputNewMobileActivity input = Robolectric.buildActivity(InputNewMobileActivity.class).setup().get();
        assertFalse(input.nextButton.isEnabled());
        type(input, R.id.mobile_input, "1370000000");
        assertFalse(input.nextButton.isEnabled());
        type(input, R.id.mobile_input, NEW);
        assertTrue(input.nextButton.isEnabled());
        // Confirming starts BindNewMobileActivity with the number as the "mobile" extra and has
        // the server send a code to it.
        tap(input, R.id.confirm_button);
        Intent next = shadowOf(input).getNextStartedActivity();
        assertEquals(NEW, next.getStringExtra("mobile"));
        await(() -> server.lastSmsCode(NEW) != null);

        BindNewMobileActivity bind = Robolectric.buildActivity(BindNewMobileActivity.class, next).setup().get();
        assertEquals("验证码已发送到 " + NEW, text(bind, R.id.tip_text));
        assertFalse(bind.confirmButton.isEnabled());
        type(bind, R.id.code_input, server.lastSmsCode(NEW));
        assertTrue(bind.confirmButton.isEnabled());
        tap(bind, R.id.confirm_button);
        press(awaitAlert(bind, "您确定要执行新手机号绑定操作吗？"), R.id.alert_confirm);
        Alert done = awaitAlert(bind, "绑定成功");
        // User 1001 is the record whose phone starts as 13800000000, as the other test's last
        // assertion shows.
        assertEquals(NEW, server.user(1001).phone);
        press(done, R.id.alert_confirm);
        assertTrue(bind.isFinishing());
        // The locally cached user is updated after the server answers, so the test waits for it.
        await(() -> NEW.equals(UserDataStore.loadUser(app()).getPhone()));
    }

    @Test
    public void codeScreenCountsDownAndShowsRejection() {
        login("13800000000");
        BindNewMobileActivity bind = Robolectric.buildActivity(BindNewMobileActivity.class,
                new Intent(app(), BindNewMobileActivity.class).putExtra("mobile", NEW)).setup().get();
        // The resend control starts disabled. After 1 s it reads "59秒可重发", after 59 s more it
        // reads "重新获取" and can be tapped, and a tap restarts the count at 60 and sends a new code.
        assertFalse(bind.countdownText.isEnabled());
        pass(1000);
        assertEquals("59秒可重发", text(bind, R.id.countdown_text));
        pass(59000);
        assertEquals("重新获取", text(bind, R.id.countdown_text));
        tap(bind, R.id.countdown_text);
        assertEquals("60秒可重发", text(bind, R.id.countdown_text));
        assertFalse(bind.countdownText.isEnabled());
        await(() -> server.lastSmsCode(NEW) != null);

        // Picks a code that surely differs from the one sent: "111111" when the server sent
        // "000000", otherwise "000000".
        type(bind, R.id.code_input, server.lastSmsCode(NEW).equals("000000") ? "111111" : "000000");
        tap(bind, R.id.confirm_button);
        press(awaitAlert(bind, "您确定要执行新手机号绑定操作吗？"), R.id.alert_confirm);
        Alert error = awaitAlert(bind, "验证码错误");
        // The error alert cannot be cancelled and hides its cancel button, and the server still
        // holds the old number.
        assertFalse(error.isCancelable());
        assertEquals(View.GONE, error.cancelView.getVisibility());
        assertEquals("13800000000", server.user(1001).phone);
    }
}
