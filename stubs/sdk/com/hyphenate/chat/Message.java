// Stand-in for the customer-service chat SDK (Hyphenate helpdesk), written for this app;
// not the vendor's code. Only the members the app calls; the state lives in memory.
package com.hyphenate.chat;

import com.hyphenate.helpdesk.model.VisitorTrack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 一条聊天消息。
 */
public class Message {

    public Type type = Type.TXT;
    /** 接收方的 IM 号 */
    public String to;
    /** 文本内容 */
    public String text;
    /** 消息时间（毫秒） */
    public long time = System.currentTimeMillis();
    /** 自己发出的消息是已读的 */
    public boolean unread = false;
    /** addContent 附加的访客轨迹（商品信息） */
    public VisitorTrack track;
    /** 扩展属性，例如 "weichat" */
    public final Map<String, JSONObject> attributes = new HashMap<>();

    public static Message createTxtSendMessage(String content, String to) {
        Message message = new Message();
        message.text = content;
        message.to = to;
        return message;
    }

    public void addContent(VisitorTrack track) {
        this.track = track;
    }

    /** 没有该属性时抛出 JSONException */
    public JSONObject getJSONObjectAttribute(String key) throws JSONException {
        JSONObject value = attributes.get(key);
        if (value == null) {
            throw new JSONException("no attribute " + key);
        }
        return value;
    }

    /** 消息体：toString() 就是文本 */
    public Object body() {
        // This returns the plain text String rather than the message body object the SDK returns.
        return text == null ? "" : text;
    }

    public Type getType() {
        return type;
    }

    public long messageTime() {
        return time;
    }

    public enum Type {
        TXT,
        IMAGE,
        VOICE
    }
}
