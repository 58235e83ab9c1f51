/*
 * Message-centre screen with two rows sharing one single-click handler. The notice row opens the
 * customer-service chat through ChatHelper.openChat with a null argument. The system-message row
 * opens SystemMessageListActivity. onResume refreshes both rows with showCustomerService and
 * showSystemNotice, so their state is redrawn whenever the screen returns to the foreground.
 */
package com.zennevel.mall.setting.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.inject.view.ViewId;
import app.core.base.common.listener.OnSingleClickListener;
import app.util.ChatHelper;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseActivity;
import com.zennevel.mall.common.widget.TitleBar;
import com.zennevel.mall.setting.widget.NoticeMessageItemLayout;

/**
 * 消息通知
 */
@SuppressLint("NonConstantResourceId")
public class NoticeMessageActivity extends BaseActivity {
	@ViewId(R.id.notice)
	public NoticeMessageItemLayout noticeItem;
	@ViewId(R.id.system_message)
	public NoticeMessageItemLayout systemMessageItem;

	@Override
	public void initTitleBar() {
		TitleBar bar = findViewById(R.id.titlebar);
		bar.setTitleAndBack("消息中心");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// Sets a white window background before the content view is attached.
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		setContentView(R.layout.activity_notice_message);

		OnSingleClickListener listener = new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// Only the system-message branch creates an Intent; the notice branch hands off to
				// ChatHelper instead.
				Intent intent = null;
				switch (v.getId()) {
					case R.id.notice:
						ChatHelper.openChat(context, null);
					break;

					case R.id.system_message:
						intent = new Intent(context, SystemMessageListActivity.class);
						startActivity(intent);
						break;
					default:
						break;
				}
			}
		};

		noticeItem.setOnClickListener(listener);
		systemMessageItem.setOnClickListener(listener);
	}

	@Override
	public void onResume() {
		super.onResume();

		noticeItem.showCustomerService();
		systemMessageItem.showSystemNotice();
	}
}
