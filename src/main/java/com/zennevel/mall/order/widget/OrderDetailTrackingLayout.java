/*
 * Shows the latest tracking step and its time for an order, and hides itself while the status is
 * 1. Status 2 shows a fixed submitted message, with orderTime formatted in the device's default
 * locale and time zone. Every other status shows newExpressTitle and newExpressTime exactly as
 * received. The layout is inflated and injected in the constructor, so bind can be called right
 * after construction.
 */
package com.zennevel.mall.order.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.inject.view.ViewId;
import app.inject.view.ViewInjector;

import com.zennevel.mall.R;
import com.zennevel.mall.entity.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OrderDetailTrackingLayout extends ConstraintLayout {
	
	public OrderDetailTrackingLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		
		initView(context);
	}
	
	@ViewId(R.id.step_desc)
	public TextView statusView;
	@ViewId(R.id.update_time)
	public TextView timeView;
	
	public void bind(JSONObject order) {
		final int orderStatus = order.getInt("status");
		if (orderStatus == 1) {
			setVisibility(GONE);
			return;
		} else {
			setVisibility(VISIBLE);
		}
		
		if (orderStatus == 2) {
			statusView.setText("您的订单已提交");
			// orderTime 单位为秒
			long milliseconds = order.getLong("orderTime") * 1000L;
			DateFormat formatter
					= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			timeView.setText(formatter.format(new Date(milliseconds)));
		} else {
			statusView.setText(order.getString("newExpressTitle"));
			timeView.setText(order.getString("newExpressTime"));
		}
	}
	
	/**
	 * The layout is inflated into this view before injection fills statusView and timeView, which
	 * bind dereferences without checks.
	 */
	public final void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.order_detail_tracking_layout, this);
		
		ViewInjector.inject(this);
	}
}
