/*
 * Builds the action buttons for one order card in an order list, chosen by the order's status and
 * aligned to the right. setOrder stores the order, clears old buttons, and either adds fixed-size
 * buttons from createButton or hides the whole row. setOnClickListener reaches only buttons that
 * already exist, so it must be called after setOrder and again after each later setOrder.
 * isAllServed reads the stored order to hide the status 3 buttons once every unit is in or through
 * after-sale.
 */
package com.zennevel.mall.order.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.util.CollectionUtil;
import app.util.DensityUtils;

import com.zennevel.mall.R;
import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.entity.JSONObject;

/**
 * 订单列表-操作按钮
 */
public class OrderListButtons extends LinearLayout {
	public Context context;
	public JSONObject order = null;
	
	public OrderListButtons(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		init();
	}
	
	/**
	 * Every button is 76 by 25 dp with a 15 dp right margin. isPrimary sets the selected state on
	 * the shared bg_btn_order_list background and picks white text instead of dark grey.
	 */
	public final TextView createButton(boolean isPrimary, int id, String title) {
		int width = DensityUtils.dpToPx(context, 76);
		int height = DensityUtils.dpToPx(context, 25);
		int textSize = DensityUtils.dpToPx(context, 12);
		int rightSpacing = DensityUtils.dpToPx(context, 15);
		
		TextView buttonView = new AppCompatTextView(context);
		LayoutParams params = new LayoutParams(width, height);
		params.setMargins(0, 0, rightSpacing, 0);
		buttonView.setLayoutParams(params);
		buttonView.setIncludeFontPadding(false);
		buttonView.setGravity(Gravity.CENTER);
		buttonView.setBackgroundResource(R.drawable.bg_btn_order_list);
		buttonView.setSelected(isPrimary);
		buttonView.setTextColor(isPrimary ? Color.WHITE : 0xFF202020);
		buttonView.setText(title);
		buttonView.setId(id);
		
		buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		return buttonView;
	}
	
	public final void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.END);
	}
	
	/**
	 * The listener is handed to each current child instead of this layout, which gets none.
	 * Buttons added afterwards receive nothing.
	 */
	@Override
	public void setOnClickListener(@Nullable OnClickListener l) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.setOnClickListener(l);
		}
	}
	
	/**
	 * Visibility is reset to VISIBLE before the switch, so a row hidden for an earlier order shows
	 * again. Status 2 hides the row. Status 3 hides it when isAllServed is true, and otherwise
	 * adds logistics and confirm buttons. Statuses 4 and 5 share three buttons. Any other status
	 * leaves a visible, empty row.
	 */
	public void setOrder(JSONObject order) {
		this.order = order;
		
		final int status = order.getInt("status");
		
		removeAllViews();
		setVisibility(VISIBLE);
		switch (status) {
			case 1: {// 待付款：立即支付
				addView(createButton(true, R.id.action_pay, "付款"));
				break;
			}
			case 2: { // 待发货
				setVisibility(GONE);
				break;
			}
			case 3: { // 待收货
				if (isAllServed()) {
					setVisibility(GONE);
				} else {
					addView(createButton(false, R.id.action_logistics, "查看物流"));
					addView(createButton(true, R.id.action_confirm_receipt, "确认收货"));
				}
				break;
			}
			case 4:
			case 5: { // 已完成
				addView(createButton(false, R.id.action_buy_again, "再次购买"));
				addView(createButton(false, R.id.action_logistics, "查看物流"));
				addView(createButton(true, R.id.action_sun_list, "评价晒单"));
				break;
			}
		}
	}
	
	/**
	 * Uses the same sum as the detail bar, but reads the order field, so setOrder must assign it
	 * first. Example: one line with num 2, onServeAmount 0 and serveSuccessAmount 2 gives 2 == 0 +
	 * 2, so the result is true. An order that isNotEmpty rejects keeps the default of true.
	 */
	public final boolean isAllServed() {
		boolean isAllServed = true;
		if (CollectionUtil.isNotEmpty(order)) {
			JSONArray buyDetail = order.getJSONArray("buyDetail");
			/**
			 * 0: totalBuyNum 购买数量总和
			 * 1: totalOnServe 售后中总和
			 * 2: totalServed 已售后总和
			 * @see com.zennevel.mall.order.widget.OrderListColorItemLayout#updateServeStatus(TextView, JSONObject)
			 */
			int[] nums = new int[]{0, 0, 0};
			for (int i = 0, size = buyDetail.size(); i < size; i++) {
				JSONObject orderItem = buyDetail.getJSONObject(i);
				nums[0] += orderItem.getInt("num");
				nums[1] += orderItem.getInt("onServeAmount");
				nums[2] += orderItem.getInt("serveSuccessAmount");
			}
			
			isAllServed = nums[0] == nums[1] + nums[2];
		}
		return isAllServed;
	}
}
