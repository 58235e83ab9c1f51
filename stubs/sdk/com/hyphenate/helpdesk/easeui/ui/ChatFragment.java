// Stand-in for the customer-service chat SDK (Hyphenate helpdesk), written for this app;
// not the vendor's code. Only the members the app calls.
package com.hyphenate.helpdesk.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Conversation;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.model.MessageHelper;
import com.hyphenate.helpdesk.model.VisitorTrack;

/**
 * 聊天页面：一个普通的 Fragment，参数是聊天 Intent 的 extras。
 * 上面是与 extra_service_im_number 的会话（显示出来的消息算已读），下面是输入框和发送按钮。
 */
public class ChatFragment extends Fragment {

    public Conversation conversation;
    public String serviceNumber;
    public LinearLayout messageList;
    public EditText input;
    public Button sendButton;

    /** 收到消息时重新显示会话 */
    private final ChatManager.MessageListener listener = messages -> requireActivity().runOnUiThread(this::showMessages);

    public ChatFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        serviceNumber = requireArguments().getString("extra_service_im_number");
        conversation = ChatClient.getInstance().chatManager().getConversation(serviceNumber);

        messageList = new LinearLayout(context);
        messageList.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(messageList);

        input = new EditText(context);
        sendButton = new Button(context);
        // The page is built from plain views in code, unlike the SDK's chat page, which inflates
        // its own layout with richer message rows.
        sendButton.setText("发送");
        sendButton.setOnClickListener(v -> send());
        LinearLayout inputBar = new LinearLayout(context);
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        inputBar.addView(sendButton);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(inputBar);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        ChatClient.getInstance().chatManager().addMessageListener(listener);
        showMessages();
    }

    @Override
    public void onPause() {
        ChatClient.getInstance().chatManager().removeMessageListener(listener);
        super.onPause();
    }

    public void onBackPressed() {
    }

    /** 发送输入框里的文字，空的不发 */
    private void send() {
        String text = input.getText().toString();
        if (text.isEmpty()) {
            return;
        }
        // The message only lands in the in-memory conversation here, while the SDK's chat page
        // delivers it to the agent over the network.
        ChatClient.getInstance().chatManager().sendMessage(Message.createTxtSendMessage(text, serviceNumber));
        input.setText("");
        showMessages();
    }

    /** 每条消息一行：文字，带商品信息的消息显示商品标题和价格 */
    private void showMessages() {
        messageList.removeAllViews();
        for (Message message : conversation.getAllMessages()) {
            message.unread = false;
            VisitorTrack track = MessageHelper.getVisitorTrack(message);
            TextView row = new TextView(messageList.getContext());
            row.setText(track == null ? message.body().toString() : track.getTitle() + "  " + track.getPrice());
            messageList.addView(row);
        }
        messageList.post(() -> ((ScrollView) messageList.getParent()).fullScroll(View.FOCUS_DOWN));
    }
}
