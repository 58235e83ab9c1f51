// Stand-in for the customer-service chat SDK (Hyphenate helpdesk), written for this app;
// not the vendor's code. Only the members the app calls; the state lives in memory.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个会话：消息按时间先后排列（最早的在前）。
 */
public class Conversation {

    public final String id;
    public final List<Message> messages = new ArrayList<>();

    public Conversation(String id) {
        this.id = id;
    }

    /** 未读消息数 = 标记为未读的消息条数 */
    public int unreadMessagesCount() {
        int count = 0;
        for (Message message : messages) {
            if (message.unread) {
                count++;
            }
        }
        return count;
    }

    public List<Message> getAllMessages() {
        return messages;
    }
}
