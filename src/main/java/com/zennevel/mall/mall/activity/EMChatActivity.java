/*
 * Hosts the helpdesk ChatFragment for one service number. onCreate binds the chat to the number
 * from the "extra_service_im_number" extra. On a fresh start only, it sends a track message built
 * from an optional EMExtraMessage extra. Dimens.chatVisible is true while the screen has been
 * resumed and is cleared on destroy. A new intent for a different number finishes this screen and
 * restarts it with that intent.
 */
package com.zennevel.mall.mall.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.ui.ChatFragment;
import com.zennevel.mall.R;
import com.zennevel.mall.entity.EMExtraMessage;
import com.zennevel.mall.mall.widget.EMCustomTrack;

import app.lib.core.base.config.Dimens;

import java.io.Serializable;

/**
 * 在线客服
 *
 */
public class EMChatActivity extends AppCompatActivity {

  public ChatFragment chatFragment = null;
  public String serviceNumber = null;

  public final void sendExtraMessage(Intent intent) {
    // The extra is keyed by the EMExtraMessage class name; without it, nothing is sent.
    Serializable serializable = intent.getSerializableExtra(EMExtraMessage.class.getName());
    if (serializable != null) {
      EMExtraMessage extra = (EMExtraMessage) serializable;
      // The text body is the title, and the attached track carries title, price, description,
      // image, item URL and route.
      Message message = Message.createTxtSendMessage(extra.title, serviceNumber);
      EMCustomTrack track = new EMCustomTrack();
      track.title(extra.title);
      track.price(extra.price);
      track.desc(extra.desc);
      track.imageUrl(extra.icon);
      track.itemUrl(extra.url);
      track.setExtra(extra.route);
      message.addContent(track);
      ChatClient.getInstance().chatManager().sendMessage(message);
    }
  }

  @Override public void onBackPressed() {
    // The fragment handles back first, then the activity closes as usual.
    chatFragment.onBackPressed();
    super.onBackPressed();
  }

  @Override public void onCreate(Bundle state) {
    super.onCreate(state);
    setContentView(R.layout.layout_em_chat);
    Intent intent = getIntent();
    serviceNumber = intent.getStringExtra("extra_service_im_number");
    // 将用户传过来的参数以argument形式传给fragment
    chatFragment = new ChatFragment();
    // Every extra of the launching intent, including the service number, is forwarded as fragment
    // arguments.
    chatFragment.setArguments(intent.getExtras());
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.fragment_container, chatFragment)
        .commit();
    ChatClient.getInstance().chatManager().bindChat(serviceNumber);
    //发送附加信息（重建时已发过）。
    if (state == null) sendExtraMessage(intent);
  }

  @Override public void onDestroy() {
    Dimens.chatVisible = false;
    super.onDestroy();
  }

  @Override public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // 传入新intent
    setIntent(intent);
    String num = intent.getStringExtra("extra_service_im_number");
    // The same number keeps this screen and its chat; a different number needs a fresh instance
    // bound to the new number.
    if (serviceNumber.equals(num)) {
      super.onNewIntent(intent);
    } else {
      finish();
      startActivity(intent);
    }
  }

  @Override public void onResume() {
    super.onResume();
    Dimens.chatVisible = true;
  }
}
