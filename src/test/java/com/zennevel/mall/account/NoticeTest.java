/*
 * Checks the notice centre. Its chat item should show the latest customer-service message with its
 * time and unread count, and its system-message item should show an unread marker. receive places
 * messages directly into the chat client's conversation, so each test controls message type, text,
 * read state and time. The activity is paused and resumed after each change so it reloads what it
 * shows.
 */
package com.zennevel.mall.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Message;
import com.zennevel.mall.R;
import com.zennevel.mall.entity.User;
import com.zennevel.mall.mall.activity.EMChatActivity;
import com.zennevel.mall.setting.activity.LoginActivity;
import com.zennevel.mall.setting.activity.NoticeMessageActivity;
import com.zennevel.mall.setting.activity.SystemMessageListActivity;
import com.zennevel.mall.setting.widget.NoticeMessageItemLayout;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.cache.UserDataStore;

public class NoticeTest extends AccountBase {

    @Test
    public void noticeCentreShowsChatAndSystemMessages() throws Exception {
        login("13800000000");
        User user = UserDataStore.loadUser(app());
        // The user is saved with a notice amount of 2 before the screen is built, and the system
        // item is expected to show its unread marker. The logged-out test expects that marker
        // hidden.
        user.setNoticeAmount(2);
        UserDataStore.saveUser(app(), user);
        // The first message is moved one day (86400000 ms) into the past, so the second one is the
        // latest and supplies the content and time.
        receive(Message.Type.TXT, "您好，请问有什么可以帮您", false).time -= 86400000;
        Message latest = receive(Message.Type.TXT, "您的订单已发货", true);

        NoticeMessageActivity a = Robolectric.buildActivity(NoticeMessageActivity.class).setup().get();
        NoticeMessageItemLayout chat = a.noticeItem;
        assertEquals("在线客服", chat.titleText.getText().toString());
        assertEquals("您的订单已发货", chat.contentText.getText().toString());
        assertEquals(new DateTime(latest.time).toString("yyyy-MM-dd HH:mm"), chat.timeText.getText().toString());
        // Only the latest message is unread, so the count shown is 1.
        assertEquals("1", chat.unreadText.getText().toString());
        assertEquals(View.VISIBLE, chat.unreadText.getVisibility());
        assertEquals("系统消息", a.systemMessageItem.titleText.getText().toString());
        assertEquals(View.VISIBLE, a.systemMessageItem.unreadText.getVisibility());

        tap(a, R.id.notice);
        assertEquals(EMChatActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        tap(a, R.id.system_message);
        assertEquals(SystemMessageListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void itemsFallBackWhenThereIsNothingToShow() throws Exception {
        ActivityController<NoticeMessageActivity> controller = Robolectric.buildActivity(NoticeMessageActivity.class).setup();
        NoticeMessageItemLayout chat = controller.get().noticeItem;
        assertEquals("查看聊天", chat.contentText.getText().toString());
        assertEquals(View.GONE, chat.timeText.getVisibility());
        assertEquals(View.GONE, chat.unreadText.getVisibility());
        assertEquals(View.GONE, controller.get().systemMessageItem.unreadText.getVisibility());
        tap(controller.get(), R.id.notice);
        // With no user logged in, tapping the chat item opens LoginActivity, which is seen on the
        // application's shadow rather than the activity's.
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        receive(Message.Type.IMAGE, "", false);
        controller.pause().resume();
        // An image message shows a fixed phrase instead of its empty text. Because it is read, the
        // time shows but the unread badge stays hidden.
        assertEquals("客服给您发来一张图片", chat.contentText.getText().toString());
        assertEquals(View.VISIBLE, chat.timeText.getVisibility());
        assertEquals(View.GONE, chat.unreadText.getVisibility());
        receive(Message.Type.VOICE, "", true);
        controller.pause().resume();
        // A voice message shows the generic message phrase.
        assertEquals("客服给您发来一条消息", chat.contentText.getText().toString());
        // Opening the chat screen is expected to clear the unread state, so the badge is hidden
        // after the next resume.
        Robolectric.buildActivity(EMChatActivity.class, app.util.ChatHelper.createChatIntent(app(), null)).setup();
        controller.pause().resume();
        assertEquals(View.GONE, chat.unreadText.getVisibility());
        // Clearing the attributes removes the weichat body, and a text message without it falls
        // back to the default phrase.
        receive(Message.Type.TXT, "", false).attributes.clear();
        controller.pause().resume();
        assertEquals("查看聊天", chat.contentText.getText().toString());
    }

    /** A message from the service as the chat SDK keeps it: the text under weichat.html_safe_body.msg. */
    static Message receive(Message.Type type, String text, boolean unread) throws Exception {
        Message message = new Message();
        message.type = type;
        message.unread = unread;
        // The text is nested as weichat, then html_safe_body, then msg, using org.json objects.
        message.attributes.put("weichat", new JSONObject().put("html_safe_body", new JSONObject().put("msg", text)));
        ChatClient.getInstance().chatManager().getConversation("YOUR_KEFU_IM_ID").messages.add(message);
        return message;
    }
}
