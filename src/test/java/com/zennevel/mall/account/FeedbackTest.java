/*
 * Drives the feedback screen as a logged-in user and checks what the screen shows and what the
 * server records. The first test submits valid text and follows the success alert until the screen
 * closes. The second checks the input filter, the length cap and the error alert for blank text.
 * Each test logs in before building the activity, and the first test compares the recorded uid
 * with that account.
 */
package com.zennevel.mall.account;

import static org.junit.Assert.*;

import android.view.View;

import com.zennevel.mall.R;
import com.zennevel.mall.common.dialog.Alert;
import com.zennevel.mall.setting.activity.FeedbackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FeedbackTest extends AccountBase {

    @Test
    public void feedbackReachesTheStandIn() {
        login("13800000000");
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // With the field still empty, confirming is expected to show only a toast asking for
        // content.
        tap(a, R.id.confirm_button);
        assertEquals("请输入意见内容", toast());
        type(a, R.id.feedback_input, "发货再快一点");
        tap(a, R.id.confirm_button);
        Alert done = awaitAlert(a, "提交成功");
        // The server keeps each submission in order, so index 0 is this test's only entry.
        assertEquals("发货再快一点", server.feedback().get(0).description);
        assertEquals(1001, server.feedback().get(0).uid);
        press(done, R.id.alert_confirm);
        assertTrue(a.isFinishing());
    }

    @Test
    public void inputIsFilteredAndLimitedAndFailureShowsMessage() {
        login("13800000000");
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The emoji surrogate pair and the heart with its variation selector are expected to be
        // dropped as they are typed, leaving only the two CJK characters.
        type(a, R.id.feedback_input, "好\uD83D\uDE00用\u2764\uFE0F");
        assertEquals("好用", text(a, R.id.feedback_input));
        // 250 characters typed and 200 kept shows the field caps its length at 200.
        type(a, R.id.feedback_input, "长".repeat(250));
        assertEquals(200, text(a, R.id.feedback_input).length());
        // Text made only of spaces is expected to give the error alert with its icon rather than
        // the empty-input toast, and nothing reaches the server.
        type(a, R.id.feedback_input, "   ");
        tap(a, R.id.confirm_button);
        Alert error = awaitAlert(a, "请输入反馈内容");
        assertEquals(View.VISIBLE, error.iconView.getVisibility());
        assertFalse(a.isFinishing());
        assertTrue(server.feedback().isEmpty());
    }
}
