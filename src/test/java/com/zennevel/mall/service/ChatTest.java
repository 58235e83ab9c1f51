/*
 * Runs the customer-service chat under Robolectric against the test server from ShopTest. It
 * covers opening a chat from a product page or from ChatHelper, the product card message sent on
 * opening, price and route rules for extra messages, how the card row is drawn, and how agent
 * replies become content, nickname and notification. It also checks how the notice centre and the
 * home badge show unread replies. The helpers at the top are shared by the tests: they check chat
 * intents, look up the conversation, and build weichat-tagged messages that reply() feeds to the
 * chat manager. Most tests log in first, because openChat without a user leads to LoginActivity.
 */
package com.zennevel.mall.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.*;
import com.zennevel.mall.R;
import com.zennevel.mall.ShopTest;
import com.zennevel.mall.entity.*;
import com.zennevel.mall.mall.activity.*;
import com.zennevel.mall.mall.widget.*;
import com.zennevel.mall.setting.activity.*;
import com.zennevel.mall.setting.widget.NoticeMessageItemLayout;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import app.advert.MessageWrapper;
import app.util.*;

public class ChatTest extends ShopTest {
    /**
     * Every chat intent must carry this service number in "extra_service_im_number", and kefu()
     * looks the conversation up by the same id, so intent checks and message counts refer to one
     * conversation.
     */
    static final String KEFU = "YOUR_KEFU_IM_ID";

    static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Used for intents from the detail page, from ChatHelper and from notification content intents
     * alike.
     */
    static void opensChat(Intent intent) {
        assertEquals(EMChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(KEFU, intent.getStringExtra("extra_service_im_number"));
    }

    /**
     * Tests read this conversation's messages and unread count to see what was sent or received.
     */
    static Conversation kefu() {
        return ChatClient.getInstance().chatManager().getConversation(KEFU);
    }

    /**
     * The "weichat" attribute is where MessageWrapper looks for html_safe_body.msg and
     * agent.userNickname, and the plain text "正文" is what it falls back to.
     */
    static Message weichat(String json) throws Exception {
        Message m = new Message();
        m.text = "正文";
        m.attributes.put("weichat", new org.json.JSONObject(json));
        return m;
    }

    /**
     * End to end: product page, then the chat it opens, then the card message it sends, then the
     * notice centre row for that message.
     */
    @Test
    public void productChatSendsCardThatNoticeCentreShows() {
        login("13800000000");
        Intent open = new Intent(app(), ProductDetailActivity.class).putExtra("id", 1);
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, open).setup().get();
        // The chat button needs the loaded product data to build the card, so wait for detailData
        // first.
        await(() -> detail.detailData != null);
        tap(detail, R.id.chat);
        Intent chat = shadowOf(detail).getNextStartedActivity();
        opensChat(chat);
        EMChatActivity activity = Robolectric.buildActivity(EMChatActivity.class, chat).setup().get();
        assertSame(activity.chatFragment, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        // Opening from a product sends exactly one message: its text is the product title, and its
        // track carries title, price, description, an absolute image URL, an item URL and the
        // goods deep link in extra.
        assertEquals(1, kefu().messages.size());
        Message m = kefu().messages.get(0);
        assertEquals("双排扣羊毛大衣", m.text);
        EMCustomTrack card = (EMCustomTrack) m.track;
        assertEquals("双排扣羊毛大衣", card.title);
        assertEquals("¥1299", card.price);
        assertEquals("经典廓形 100%羊毛", card.desc);
        assertEquals(server.baseUrl() + "/files/images/p1.png", card.imageUrl);
        assertEquals("http://203.0.113.10/LuxuryAdmin/index.html#/100606?prev=100500&id=1", card.itemUrl);
        assertEquals("shechipinapp://goods/detail?productId=1", card.extra);

        // The notice centre shows the time of the latest kefu message as yyyy-MM-dd HH:mm and,
        // with nothing received, hides the unread count.
        NoticeMessageItemLayout item = Robolectric.buildActivity(NoticeMessageActivity.class).setup().get().noticeItem;
        assertEquals(new DateTime(m.time).toString("yyyy-MM-dd HH:mm"), text(item.timeText));
        assertEquals(View.VISIBLE, item.timeText.getVisibility());
        assertEquals(View.GONE, item.unreadText.getVisibility());
    }

    @Test
    public void chatNeedsLoginAndRestartsForAnotherServiceNumber() {
        // With no user logged in, openChat starts LoginActivity instead of the chat.
        ChatHelper.openChat(app(), null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        login("13800000000");
        ChatHelper.openChat(app(), null);
        Intent chat = shadowOf(app()).getNextStartedActivity();
        opensChat(chat);
        // The intent is started from the application context, so it needs FLAG_ACTIVITY_NEW_TASK;
        // with a null extra, no EMExtraMessage is attached.
        assertTrue((chat.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(chat.hasExtra(EMExtraMessage.class.getName()));

        ActivityController<EMChatActivity> c = Robolectric.buildActivity(EMChatActivity.class, chat).setup();
        // Without an extra message, opening the chat sends nothing.
        assertTrue(kefu().getAllMessages().isEmpty());
        // A new intent for the same service number keeps the running activity; a different number
        // finishes it and starts a fresh chat carrying the new number.
        c.newIntent(new Intent(chat));
        assertFalse(c.get().isFinishing());
        c.newIntent(new Intent(chat).putExtra("extra_service_im_number", "other"));
        assertTrue(c.get().isFinishing());
        assertEquals("other", shadowOf(c.get()).getNextStartedActivity().getStringExtra("extra_service_im_number"));
    }

    @Test
    public void cardPriceAndRouteRules() {
        // With type 1 the price comes from cheapPrice with the "折扣价" label, and minNewPrice is
        // ignored: 99.5 gives 折扣价¥99.5.
        EMExtraMessage sale = new EMExtraMessage(JSONObject.parse(
                "{\"id\":3,\"type\":1,\"cheapPrice\":99.5,\"minNewPrice\":10}"), EMExtraMessage.Type.Product);
        assertEquals("折扣价¥99.5", sale.price);
        // With type 0 the label is "新人价" and minNewPrice wins, giving 1999 rather than 2599; the
        // Order type builds an order/detail route from id 7.
        EMExtraMessage order = new EMExtraMessage(JSONObject.parse(
                "{\"id\":7,\"type\":0,\"cheapPrice\":2599,\"minNewPrice\":1999}"), EMExtraMessage.Type.Order);
        assertEquals("新人价¥1999", order.price);
        assertEquals("shechipinapp://order/detail?orderId=7", order.route);
    }

    @Test
    public void productRowDrawsCard() {
        EMCustomTrack track = new EMCustomTrack();
        track.title("大衣");
        track.desc("羊毛");
        track.price("¥1299");
        track.imageUrl(server.baseUrl() + "/files/images/p1.png");
        Message m = Message.createTxtSendMessage("大衣", KEFU);
        m.addContent(track);
        // The row is built straight from a message holding the card track; onSetUpView binds the
        // title, description and price views.
        ChatProductRow row = new ChatProductRow(app(), m, 0, null);
        row.onSetUpView();
        assertEquals("大衣", text(row.titleView));
        assertEquals("羊毛", text(row.descView));
        Spanned price = (Spanned) row.priceView.getText();
        assertEquals("¥1299", price.toString());
        // The price is spanned: the currency sign at index 0 is 12dp, and the digits, sampled at
        // index 2, are 18dp.
        assertEquals(DensityUtils.dpToPx(app(), 12), price.getSpans(0, 1, AbsoluteSizeSpan.class)[0].getSize());
        assertEquals(DensityUtils.dpToPx(app(), 18), price.getSpans(2, 3, AbsoluteSizeSpan.class)[0].getSize());
        row.onBubbleClick();
        assertEquals("您点击了消息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceMessageTextNicknameAndNotification() throws Exception {
        // A message without the weichat attribute gives empty content and the default nickname
        // "调度员".
        MessageWrapper bare = new MessageWrapper(Message.createTxtSendMessage("正文", KEFU));
        assertEquals("", bare.getContent());
        assertEquals("调度员", bare.getAgentNickname());
        // An empty msg falls back to the message text, and an empty nickname falls back to the
        // default.
        MessageWrapper empty = new MessageWrapper(weichat("{\"html_safe_body\":{\"msg\":\"\"},\"agent\":{\"userNickname\":\"\"}}"));
        assertEquals("正文", empty.getContent());
        assertEquals("调度员", empty.getAgentNickname());
        MessageWrapper full = new MessageWrapper(weichat("{\"html_safe_body\":{\"msg\":\"您好\"},\"agent\":{\"userNickname\":\"小李\"}}"));
        assertEquals("您好", full.getContent());
        assertEquals("小李", full.getAgentNickname());

        // The "order_notification" channel must already exist, because the notification is posted
        // on it.
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("order_notification"));
        // Showing the same reply twice leaves one notification, so repeated notices replace each
        // other instead of stacking.
        full.showNotification(app(), full.getAgentNickname(), full.getContent());
        full.showNotification(app(), full.getAgentNickname(), full.getContent());
        ShadowNotificationManager notifications = shadowOf(manager);
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("order_notification", n.getChannelId());
        assertEquals("小李", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您好", n.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification must open the chat with KEFU.
        opensChat(shadowOf(n.contentIntent).getSavedIntent());
    }

    /**
     * Simulates an agent reply: the weichat body and the message text both carry the text, and the
     * message is delivered as received from KEFU.
     */
    static void reply(String text) throws Exception {
        Message m = weichat("{\"html_safe_body\":{\"msg\":\"" + text + "\"},\"agent\":{\"userNickname\":\"小李\"}}");
        m.text = text;
        ChatClient.getInstance().chatManager().receiveMessage(KEFU, m);
    }

    @Test
    public void chatSendsTypedTextAndAgentRepliesShowOrNotify() throws Exception {
        login("13800000000");
        // The main screen is kept alive so that its badge can be checked after the chat closes.
        var main = Robolectric.buildActivity(com.zennevel.mall.MainActivity.class).setup();
        // The chat opened from this product JSON shows the card as its first row, written as
        // title, two spaces, then ¥ and the price.
        Intent open = ChatHelper.createChatIntent(app(), JSONObject.parse("{\"title\":\"大衣\",\"cheapPrice\":1299}"));
        ActivityController<EMChatActivity> c = Robolectric.buildActivity(EMChatActivity.class, open).setup();
        var f = c.get().chatFragment;
        f.input.setText("有货吗");
        f.sendButton.performClick();
        // The second click must not add a second "有货吗" row; the expected row list holds it once.
        f.sendButton.performClick();
        reply("有的");
        String rows = "";
        for (int i = 0; i < f.messageList.getChildCount(); i++) rows += text((TextView) f.messageList.getChildAt(i)) + "|";
        assertEquals("大衣  ¥1299|有货吗|有的|", rows);
        // Index 1, because index 0 is the product card message sent on opening.
        assertEquals("有货吗 " + KEFU, kefu().messages.get(1).text + " " + kefu().messages.get(1).to);
        ShadowNotificationManager notifications = shadowOf(app().getSystemService(NotificationManager.class));
        // While the chat is on screen, a reply neither notifies nor counts as unread; the sum is
        // zero only if both counts are zero.
        assertEquals(0, notifications.size() + kefu().unreadMessagesCount());

        // Once the chat is destroyed, later replies go to a notification and to the unread count.
        c.pause().stop().destroy();
        reply("到货了");
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("小李 到货了", n.extras.getString(Notification.EXTRA_TITLE) + " " + n.extras.getString(Notification.EXTRA_TEXT));
        // Pausing and resuming the main screen makes it refresh the badge from the unread count.
        main.pause().resume();
        TextView badge = main.get().findViewById(R.id.home_notice_badge);
        var notice = Robolectric.buildActivity(NoticeMessageActivity.class).setup();
        NoticeMessageItemLayout item = notice.get().noticeItem;
        assertEquals("1 到货了 1", text(badge) + " " + text(item.contentText) + " " + text(item.unreadText));
        // Opening the chat from the notification's saved intent marks the reply read, so after a
        // refresh both the badge and the unread text are gone.
        Robolectric.buildActivity(EMChatActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
        main.pause().resume();
        notice.pause().resume();
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(View.GONE, item.unreadText.getVisibility());
    }
}
