/*
 * Wraps a chat message to pull display text out of its "weichat" JSON attribute and to post a
 * system notification. The notification fires the intent from ChatHelper.createChatIntent when
 * tapped. The getters fall back to the message body, an empty string or a fixed label when the
 * attribute or a nested key is missing, because any lookup failure lands in their catch blocks.
 */
package app.advert;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;

import app.util.CollectionUtil;
import app.util.ChatHelper;

import com.hyphenate.chat.Message;
import com.zennevel.mall.R;

import org.json.JSONObject;

public class MessageWrapper {

    public final Message message;

    public MessageWrapper(Message message) {
        this.message = message;
    }

    public String getContent() {
        try {
            // Reads weichat.html_safe_body.msg. When that text is empty, the string form of the
            // message body is used instead; when any level is missing, the result is "".
            JSONObject weichat = message.getJSONObjectAttribute("weichat");
            JSONObject htmlBody = weichat.getJSONObject("html_safe_body");
            String text = htmlBody.getString("msg");
            if (CollectionUtil.isNotEmpty(text)) {
                return text;
            }
            return message.body().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getAgentNickname() {
        try {
            // Reads weichat.agent.userNickname; a missing key or an empty name yields the fixed
            // label returned below.
            JSONObject agent = message.getJSONObjectAttribute("weichat").getJSONObject("agent");
            String n = agent.getString("userNickname");
            if (CollectionUtil.isNotEmpty(n)) {
                return n;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "调度员";
    }

    public void showNotification(Context ctx, String title, String msg) {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager the call does nothing.
        if (manager != null) {
            Intent intent = ChatHelper.createChatIntent(ctx, null);
            PendingIntent pi = PendingIntent.getActivity(ctx, 0, intent, 0);
            // Uses the "order_notification" channel id. A tap fires the pending intent and
            // auto-cancel then dismisses the notification.
            Notification notification = new NotificationCompat.Builder(ctx, "order_notification")
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setSmallIcon(ctx.getApplicationInfo().icon)
                    .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_message))
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setLights(Color.BLUE, 2000, 1000)
                    .setContentIntent(pi)
                    .build();
            // The fixed id 1 means each new notification replaces the one still shown from an
            // earlier call.
            manager.notify(1, notification);
        }
    }

}
