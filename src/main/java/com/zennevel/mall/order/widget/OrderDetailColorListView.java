/*
 * Renders each element of an order's buyDetail array as an inflated Item row in a vertical list.
 * Each row shows an image, the title, quantity with colour and size, the unit price and a per-line
 * refund area. bindOrder rebuilds every row on each call and passes the order-level status to
 * updateRefundStatus, which chooses among the refund button, the inline refund quantity and the
 * separate refund status label. The listener stored by setOnClickListener is attached to each
 * row's refund button during binding, and each Item keeps its line JSON in data.
 */
package com.zennevel.mall.order.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.inject.view.ViewId;
import app.inject.view.ViewInjector;
import app.util.DensityUtils;
import app.util.ImageUrlUtils;
import app.util.NumberFormatUtils;

import com.zennevel.mall.R;
import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.entity.JSONObject;
import com.zennevel.mall.util.GlideUtils;

/**
 * 子订单
 */
public class OrderDetailColorListView extends LinearLayout {
	
	public final Context context;
	
	public OrderDetailColorListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		setOrientation(VERTICAL);
	}
	
	/**
	 * Rows are removed and recreated rather than reused, so earlier Item instances and their data
	 * references are dropped.
	 */
	public void bindOrder(JSONObject buyOrder) {
		JSONArray buyDetail = buyOrder.getJSONArray("buyDetail");
		
		final int size = buyDetail.size();
		
		removeAllViews();
		
		int imageRadius = DensityUtils.dpToPx(context, 5); // 单位px
		
		int status = buyOrder.getInt("status");
		
		for (int i = 0; i < size; i++) {
			JSONObject orderItem = buyDetail.getJSONObject(i);
			
			Item item = new Item(context);
			item.data = orderItem;
			
			// Glide 加载图片
			String iconPath = orderItem.getString("icons");
			GlideUtils.loadRoundImage(item.icon, ImageUrlUtils.resolve(iconPath), imageRadius);
			
			item.titleView.setText(orderItem.getString("title"));
			
			{// 商品属性
				item.colorView.setText("数量：x");
				item.colorView.append(String.valueOf(orderItem.getInt("num")));
				item.colorView.append("　　");
				item.colorView.append(orderItem.getString("colorName"));
				item.colorView.append(orderItem.getString("colorSize"));
			}
			
			// Price
			item.priceView.setText("¥");
			item.priceView.append(NumberFormatUtils.formatDecimal(orderItem.getDouble("unitPrice")));
			
			// The divider is hidden only on the last row. With size 3, rows 0 and 1 show it and
			// row 2 (2 >= 2) does not.
			item.divider.setVisibility(i >= size - 1 ? GONE : VISIBLE);
			
			updateRefundStatus(status, orderItem, item);
			
			// The listener read here is the one stored at bind time; a listener set later reaches
			// the rows only after bindOrder runs again.
			item.refundButton.setOnClickListener(clickListener);
			
			addView(item);
		}
	}
	
	/**
	 * Statuses 6 and 1 hide the whole refund area. Otherwise onServeAmount takes precedence: when
	 * it is positive it alone decides, even if serveSuccessAmount is also positive. A count that
	 * reaches num hides the button and shows only the status label; a smaller count keeps the
	 * button and shows the count beside it. Example: num 3 with onServeAmount 1 shows the button
	 * and "x1", while num 3 with onServeAmount 3 hides the button and shows the label. With both
	 * counts zero, only the button shows.
	 */
	public final void updateRefundStatus(int status, JSONObject orderItem, Item item) {
		if (status == 6 || status == 1) {// 已取消|未支付
			item.refundButton.setVisibility(GONE);
			item.refundQuantityView.setVisibility(GONE);
			item.refundStatusView.setVisibility(GONE);
			return;
		}
		final int onServeAmount = orderItem.getInt("onServeAmount");
		final int serveSuccessAmount = orderItem.getInt("serveSuccessAmount");
		final int num = orderItem.getInt("num");
		if (onServeAmount > 0) {
			if (onServeAmount >= num) {
				item.refundButton.setVisibility(GONE);
				item.refundQuantityView.setVisibility(GONE);
				item.refundStatusView.setVisibility(VISIBLE);
				item.refundStatusView.setText("退款中:x");
				item.refundStatusView.append(String.valueOf(onServeAmount));
			} else {
				item.refundButton.setVisibility(VISIBLE);
				item.refundQuantityView.setVisibility(VISIBLE);
				item.refundQuantityView.setText("退款中:x");
				item.refundQuantityView.append(String.valueOf(onServeAmount));
				item.refundStatusView.setVisibility(GONE);
			}
		} else if (serveSuccessAmount > 0) {
			if (serveSuccessAmount >= num) {
				item.refundButton.setVisibility(GONE);
				item.refundQuantityView.setVisibility(GONE);
				item.refundStatusView.setVisibility(VISIBLE);
				item.refundStatusView.setText("已退款:x");
				item.refundStatusView.append(String.valueOf(serveSuccessAmount));
			} else {
				item.refundButton.setVisibility(VISIBLE);
				item.refundQuantityView.setVisibility(VISIBLE);
				item.refundQuantityView.setText("已退款:x");
				item.refundQuantityView.append(String.valueOf(serveSuccessAmount));
				item.refundStatusView.setVisibility(GONE);
			}
		} else {
			item.refundButton.setVisibility(VISIBLE);
			item.refundQuantityView.setVisibility(GONE);
			item.refundStatusView.setVisibility(GONE);
		}
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		this.clickListener = listener;
	}
	
	public OnClickListener clickListener = null;
	
	@SuppressLint("NonConstantResourceId")
	public static class Item extends ConstraintLayout {
		/**
		 * ViewInjector fills these fields by id. colorView is bound to label_price and holds
		 * quantity and attributes, and priceView is bound to quantity and holds the price.
		 */
		@ViewId(R.id.refund_status)
		public TextView refundStatusView;
		
		@ViewId(R.id.label_price)
		public TextView colorView;
		@ViewId(R.id.icon)
		public ImageView icon;
		@ViewId(R.id.label_goods_title)
		public TextView titleView;
		@ViewId(R.id.quantity)
		public TextView priceView;
		@ViewId(R.id.refund_quantity)
		public TextView refundQuantityView;
		@ViewId(R.id.divider)
		public View divider;
		@ViewId(R.id.action_refund)
		public Button refundButton;
		
		public JSONObject data;
		
		/**
		 * Each row has a fixed height of 129 dp. The layout is inflated with this item as its
		 * root, and inject is called afterwards, when views with the annotated ids exist inside
		 * the item.
		 */
		public Item(Context context) {
			super(context);
			
			setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 129)));
			
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.order_detail_color_list_item, this);
			
			ViewInjector.inject(this);
			
			// 填充视图
			
			refundButton.setText("申请退款");
			// 已退款
			refundStatusView.setText("已退款");
		}
	}
}
