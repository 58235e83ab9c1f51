// Stand-in for the customer-service chat SDK (Hyphenate helpdesk), written for this app;
// not the vendor's code. Only the members the app calls; the state lives in memory.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话管理：会话按对方的 IM 号保存，用到时才创建。
 */
public class ChatManager {

    public final Map<String, Conversation> conversations = new HashMap<>();
    public final List<MessageListener> listeners = new ArrayList<>();

    /** 发出的消息放进接收方的会话（自己发的消息算已读） */
    public void sendMessage(Message message) {
        // The message is only added to the in-memory conversation here; the real SDK sends it to
        // the server and reports the sending status.
        getConversation(message.to).messages.add(message);
    }

    /** 打开与该客服号的聊天：会话里的消息都算已读 */
    public void bindChat(String imNumber) {
        for (Message message : getConversation(imNumber).messages) {
            message.unread = false;
        }
    }

    /** 从不返回 null：没有的会话创建一个空的 */
    public Conversation getConversation(String id) {
        Conversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new Conversation(id);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    public void addMessageListener(MessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /** 聊天服务的入口：客服发来的消息放进与该客服号的会话，记为未读，再交给各个监听者 */
    public void receiveMessage(String from, Message message) {
        message.unread = true;
        getConversation(from).messages.add(message);
        for (MessageListener listener : new ArrayList<>(listeners)) {
            listener.onMessage(Collections.singletonList(message));
        }
    }

    /** 收到消息的监听者，在调用 receiveMessage 的线程上回调 */
    public interface MessageListener {
        void onMessage(List<Message> messages);
    }
}
