/*
 * Lists each element of an order's buyDetail array in a vertical layout for an order-list card,
 * inflating one row layout per element. setOrder clears previous rows and fills each new row with
 * the image, title, quantity with colour and size, and price. It then calls updateServeStatus to
 * set that row's after-sale label. No click listeners are attached to these rows.
 */
package com.zennevel.mall.order.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DensityUtils;
import app.util.ImageUrlUtils;
import app.util.NumberFormatUtils;

import com.zennevel.mall.R;
import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.entity.JSONObject;
import com.zennevel.mall.util.GlideUtils;

/**
 * 订单列表-goods data
 *
 * buyDetail[x]
 */
public class OrderListColorItemLayout extends LinearLayout {
	public final Context context;
	
	public OrderListColorItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
	
		init();
	}
	
	public final void init() {
		setOrientation(VERTICAL);
	}
	
	/**
	 * Checks the counts in a fixed order and shows only the first positive one: in-service, then
	 * failed, then succeeded. Example: onServeAmount 0, serveFailAmount 1 and serveSuccessAmount 2
	 * show the failed label with "x1", and the succeeded count is never displayed. With all three
	 * at zero the label is set to GONE.
	 */
	public final void updateServeStatus(TextView tv, JSONObject orderItem) {
		// 退款中
		final int onServeAmount = orderItem.getInt("onServeAmount");
		if (onServeAmount > 0) {
			tv.setText("退款中:x");
			tv.append(String.valueOf(onServeAmount));
			tv.setVisibility(VISIBLE);
			return;
		}
		
		// 售后失败
		final int serveFailAmount = orderItem.getInt("serveFailAmount");
		if (serveFailAmount > 0) {
			tv.setText("售后失败:x");
			tv.append(String.valueOf(serveFailAmount));
			tv.setVisibility(VISIBLE);
			return;
		}
		
		// 已售后
		final int serveSuccessAmount = orderItem.getInt("serveSuccessAmount");
		if (serveSuccessAmount > 0) {
			tv.setText("已售后:x");
			tv.append(String.valueOf(serveSuccessAmount));
			tv.setVisibility(VISIBLE);
			return;
		}
		
		tv.setVisibility(GONE);
	}
	
	/**
	 * The corner radius and the inflater are created once, before the loop, and shared by every
	 * row.
	 */
	public void setOrder(JSONObject data) {
		removeAllViews();
		
		final int radius = DensityUtils.dpToPx(context, 5); // 单位px
		
		final JSONArray buyDetail = data.getJSONArray("buyDetail");
		final int size = buyDetail.size();
		
		final LayoutInflater inflater = LayoutInflater.from(context);
		
		for (int i = 0; i < size; i++) {
			JSONObject orderItem = buyDetail.getJSONObject(i);
			
			// attachToRoot is false, so the row gets this layout's params without being added yet;
			// addView at the end of the loop attaches it exactly once.
			View orderItemView = inflater.inflate(R.layout.order_list_color_item_layout, this, false);
			
			ImageView orderItemIcon = orderItemView.findViewById(R.id.icon);
			// Glide 加载图片
			String iconPath = orderItem.getString("icons");
			GlideUtils.loadRoundImage(orderItemIcon, ImageUrlUtils.resolve(iconPath), radius);
			
			((TextView) orderItemView.findViewById(R.id.label_goods_title)).setText(orderItem.getString("title"));
			
			// Quantity & Color & Size
			TextView goodsAttrView = orderItemView.findViewById(R.id.label_price);
			goodsAttrView.setText("数量：x");
			goodsAttrView.append(String.valueOf(orderItem.getInt("num")));
			goodsAttrView.append("　　");
			// 颜色/尺码
			goodsAttrView.append(orderItem.getString("colorName"));
			goodsAttrView.append(orderItem.getString("colorSize"));
			
			// Price
			TextView goodsPriceView = orderItemView.findViewById(R.id.quantity);
			goodsPriceView.setText("¥");
			// This row reads the price field, whereas the detail list reads unitPrice.
			goodsPriceView.append(NumberFormatUtils.formatDecimal(orderItem.getDouble("price")));
			
			updateServeStatus(orderItemView.findViewById(R.id.refund_quantity), orderItem);
			
			addView(orderItemView);
		}
	}
	
}
