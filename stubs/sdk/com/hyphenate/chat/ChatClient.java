// Stand-in for the customer-service chat SDK (Hyphenate helpdesk), written for this app;
// not the vendor's code. Only the members the app calls; the state lives in memory.
package com.hyphenate.chat;

import com.hyphenate.helpdesk.callback.Callback;

/**
 * 客服聊天入口：登录状态和会话管理都在内存中。
 */
public class ChatClient {

    private static ChatClient instance;

    /** 当前登录的用户，未登录为 null */
    public String currentUser;
    public final ChatManager chatManager = new ChatManager();

    public static synchronized ChatClient getInstance() {
        if (instance == null) {
            instance = new ChatClient();
        }
        return instance;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    /** 记下登录用户后直接回调 onSuccess（在调用者的线程上） */
    public void login(String user, String password, Callback callback) {
        // There is no password check or network call here; the real SDK verifies the login with
        // its server and can report onError.
        currentUser = user;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void logout(boolean unbindToken, Callback callback) {
        currentUser = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public ChatManager chatManager() {
        return chatManager;
    }
}
