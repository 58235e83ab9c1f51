/*
 * Shows an order's status as styled text. For unpaid orders with time left, it adds a countdown in
 * minutes that a repeating timer refreshes. bind stops any earlier timer and then either sets a
 * bold title or, for status 1, seeds remainingSeconds from orderEndTime and schedules a
 * CountdownTimer tick. Each tick lowers remainingSeconds and rebuilds the text through
 * buildStatusText, which stops and clears the timer once the count is zero or below.
 * cancelCountdown stops the timer from outside.
 */
package com.zennevel.mall.order.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.CountdownTimer;
import app.util.DensityUtils;

import com.zennevel.mall.entity.JSONObject;

/**
 * 订单详情状态
 */
public class OrderDetailStatus extends AppCompatTextView {
	public final Context context;
	public CountdownTimer countdown = null;
	public int remainingSeconds;
	
	public OrderDetailStatus(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Minutes are floored. For example, 299 seconds shows 4, and 59 seconds shows 0. When a tick
	 * takes the count to 0 or below, only the bold status name is returned and the timer is
	 * stopped and cleared.
	 */
	public final Spanned buildStatusText(final int orderStatus) {
		SpannableStringBuilder statusText = new SpannableStringBuilder();
		
		// 主要订单状态
		SpannableString mainStatusText = new SpannableString(getStatusName(orderStatus));
		mainStatusText.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(context, 15)), 0, mainStatusText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mainStatusText.setSpan(new StyleSpan(Typeface.BOLD), 0, mainStatusText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		statusText.append(mainStatusText);
		
		if (remainingSeconds <= 0) {// 已结束交易
			if (countdown != null) {
				countdown.stop();
				countdown = null;
			}
			return statusText;
		}
		
		int minutes = remainingSeconds / 60;
		String countdownText = "　剩余" + minutes + "分系统将自动取消订单";
		SpannableString countdownSpan = new SpannableString(countdownText);
		countdownSpan.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(context, 14)), 0, countdownSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		statusText.append(countdownSpan);
		
		return statusText;
	}
	
	public final Spanned buildTitleText(String titleText) {
		SpannableString title = new SpannableString(titleText);
		title.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(context, 15)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return title;
	}
	
	/**
	 * Any running timer is stopped first, so rebinding never leaves two timers writing to this
	 * view. orderEndTime is used as seconds remaining, not as a timestamp, because it is
	 * decremented directly.
	 */
	public void bind(final JSONObject order) {
		if (countdown != null) {
			countdown.stop();
			countdown = null;
		}
		
		final int status = order.getInt("status");
		
		if (status == 1) {
			remainingSeconds = order.getInt("orderEndTime");
			if (remainingSeconds <= 0) {
				setText(buildTitleText("交易已关闭"));
				return;
			}
			
			setText(buildStatusText(status));
			
			/**
			 * 启动计时器
			 */
			countdown = new CountdownTimer(context);
			// One constant sets both the schedule interval in ms and the amount subtracted per
			// tick, which keeps the displayed count in step with real time.
			final int seconds = 5; // 定时器每5秒通知一次
			countdown.schedule(new CountdownTimer.TickListener() {
				@Override
				public void run() {
					remainingSeconds -= seconds;
					setText(buildStatusText(status));
				}
			}, seconds * 1000);
		} else {
			setText(buildTitleText(getStatusName(status)));
		}
	}
	
	public void cancelCountdown() {
		if (countdown != null) {
			countdown.stop();
			countdown = null;
		}
	}
	
	/**
	 * Any status other than 1, 2, 3 or 6 maps to the completed name, including 4 and unknown
	 * values.
	 */
	public final String getStatusName(int orderStatus) {
		if (orderStatus == 1) {
			return "待付款";
		} else if (orderStatus == 2) {
			return "待发货";
		} else if (orderStatus == 3) {
			return "待收货";
		} else if (orderStatus == 6) {
			return "已取消";
		} else {
			return "已完成";
		}
	}
}
