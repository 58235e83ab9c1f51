// Stand-in for the customer-service chat SDK (Hyphenate helpdesk), written for this app;
// not the vendor's code. Only the members the app calls.
package com.hyphenate.helpdesk.easeui.ui;

import androidx.fragment.app.Fragment;

/**
 * 聊天页面：一个普通的 Fragment，参数是聊天 Intent 的 extras。
 */
public class ChatFragment extends Fragment {

    public ChatFragment() {
    }

    public void onBackPressed() {
    }
}
