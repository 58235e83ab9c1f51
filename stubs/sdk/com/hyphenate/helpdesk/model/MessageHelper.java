// Stand-in for the customer-service chat SDK (Hyphenate helpdesk), written for this app;
// not the vendor's code. Only the members the app calls.
package com.hyphenate.helpdesk.model;

import com.hyphenate.chat.Message;

public class MessageHelper {

    /** addContent 附加的访客轨迹，没有则为 null */
    public static VisitorTrack getVisitorTrack(Message message) {
        return message == null ? null : message.track;
    }
}
