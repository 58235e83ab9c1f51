/*
 * List row that shows one of two message entries, customer service chat or system notice, with a
 * title, an avatar, a time, a content line and an unread badge. The constructor inflates the
 * layout and injects the ViewId fields. The caller then fills the row with one of the two show
 * methods. The chat entry reads a conversation from the chat client's chat manager by a fixed id
 * and summarises its last message. The notice entry uses the stored user's notice amount and the
 * current clock time.
 */
package com.zennevel.mall.setting.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.cache.UserDataStore;
import app.advert.MessageWrapper;
import app.inject.view.ViewId;
import app.inject.view.ViewInjector;
import app.util.CollectionUtil;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Conversation;
import com.hyphenate.chat.Message;
import com.zennevel.mall.R;
import com.zennevel.mall.entity.User;

import java.util.List;

import org.joda.time.DateTime;

/**
 * 即时消息列表条布局
 */
public class NoticeMessageItemLayout extends ConstraintLayout {

    /**
     * Kept for inflating the layout and loading the stored user.
     */
    public final Context context;

    @ViewId(R.id.riv_avatar)
    public ImageView avatar;
    @ViewId(R.id.tv_title)
    public TextView titleText;
    @ViewId(R.id.tv_time)
    public TextView timeText;
    @ViewId(R.id.tv_content)
    public TextView contentText;
    @ViewId(R.id.tv_unread)
    public TextView unreadText;

    public NoticeMessageItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Assigned before initView, because inflation uses it.
        this.context = context;

        initView();
    }

    public void showCustomerService() {
        titleText.setText("在线客服");
        avatar.setImageResource(R.mipmap.ic_logo_cs);

        // The conversation is looked up by a fixed id, then read for its unread count and message
        // list.
        final Conversation conversation = ChatClient.getInstance().chatManager().getConversation("YOUR_KEFU_IM_ID");
        int unread = conversation.unreadMessagesCount();
        final List<Message> messages = conversation.getAllMessages();
        // With no messages, the badge and time are hidden and a placeholder asks the user to open
        // the chat.
        if (! CollectionUtil.isNotEmpty(messages)) {
            unreadText.setVisibility(GONE);
            timeText.setVisibility(GONE);
            contentText.setText("查看聊天");
            return;
        }

        // The last message in the list is treated as the most recent one.
        final Message recentMessage = messages.get(messages.size() - 1);
        final MessageWrapper wrapper = new MessageWrapper(recentMessage);
        String value;
        // Only text messages show their own content; images and every other type get a fixed
        // sentence.
        switch (recentMessage. getType()) {
            case TXT: {
                value = wrapper.getContent();
                break;
            }
            case IMAGE: {
                value = "客服给您发来一张图片";
                break;
            }
            default: {
                value = "客服给您发来一条消息";
            }
        }
        // The badge is shown only for a positive count, but its text is always set.
        int visibility = unread > 0 ? VISIBLE : GONE;
        unreadText.setVisibility(visibility);
        unreadText.setText(String.valueOf(unread));
        // The message time is passed to the DateTime constructor as a timestamp and shown down to
        // the minute.
        DateTime time = new DateTime(recentMessage.messageTime());
        timeText.setText(time.toString("yyyy-MM-dd HH:mm"));
        timeText.setVisibility(VISIBLE);
        // A text message with empty content falls back to the same placeholder as an empty
        // conversation.
        contentText.setText(CollectionUtil.isNotEmpty(value) ? value : "查看聊天");
    }

    public void showSystemNotice() {
        titleText.setText("系统消息");
        avatar.setImageResource(R.mipmap.ic_logo_notice);
        DateTime now = DateTime.now();

        User user = UserDataStore.loadUser(context);
        // The badge appears when the notice amount is above zero; its text is not changed here.
        int visibility = user.getNoticeAmount() <= 0 ? View.GONE : View.VISIBLE;
        unreadText.setVisibility(visibility);
        // Shows the current clock time, not the time of any notice.
        timeText.setText(now.toString("HH:mm"));
        contentText.setText("平台公告、活动通知");
    }

    public final void initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_notice_message, this);
        // Injection must follow inflation so the ViewId lookups find the inflated views.
        ViewInjector.inject(this);
    }
}
