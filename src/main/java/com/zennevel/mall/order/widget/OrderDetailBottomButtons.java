/*
 * Builds the bottom action bar of an order detail screen as a horizontal row of text views, chosen
 * by the order's numeric status. updateButtons clears the row and dispatches to one add*Buttons
 * method per status. Those methods build views through createTitleView, createBlackButton or
 * createSecondaryButton, and the last two both start from createTextButton. Each button is given
 * whatever listener setOnClickListener has stored at the moment it is created, so the listener has
 * to be set before updateButtons runs. isAllServed sums quantities over all order lines and sets
 * the selected state of the after-sale and confirm buttons.
 */
package com.zennevel.mall.order.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.util.CollectionUtil;
import app.util.DensityUtils;

import com.zennevel.mall.R;
import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.entity.JSONObject;

public class OrderDetailBottomButtons extends LinearLayout {
	public final Context context;
	
	public OrderDetailBottomButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		init();
	}
	
	/**
	 * Width arrives in dp and is converted to px, and height fills the row. Text size is also
	 * converted to px and applied with COMPLEX_UNIT_PX, so it does not scale again with the system
	 * font setting. The clickListener value is read here, so a listener stored later never reaches
	 * buttons that already exist.
	 */
	public final TextView createTextButton(int width, int id, String title) {
		TextView button = new AppCompatTextView(context);
		button.setLayoutParams(new LayoutParams(DensityUtils.dpToPx(context, width), LayoutParams.MATCH_PARENT));
		button.setGravity(Gravity.CENTER);
		button.setIncludeFontPadding(false);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(context, 12));
		button.setId(id);
		button.setOnClickListener(clickListener);
		button.setText(title);
		
		return button;
	}
	
	public final TextView createBlackButton(int width, int id, String title) {
		TextView button = createTextButton(width, id, title);
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(Color.BLACK);
		return button;
	}
	
	public final TextView createSecondaryButton(int width, int id, String title) {
		TextView button = createTextButton(width, id, title);
		button.setTextColor(0xFF754300);
		button.setBackgroundResource(R.drawable.bg_cancel_order);
		return button;
	}
	
	/**
	 * Zero width with weight 1 makes this view take all space the fixed-width buttons leave, which
	 * pushes them to the end of the row. No id or listener is set here; callers that use it as a
	 * button add both.
	 */
	public final TextView createTitleView() {
		TextView moreTextView = new AppCompatTextView(context);
		LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		params.weight = 1.0f;
		int leftPadding = DensityUtils.dpToPx(context, 22.5f);
		moreTextView.setLayoutParams(params);
		moreTextView.setGravity(Gravity.CENTER_VERTICAL);
		moreTextView.setPadding(leftPadding, 0, 0, 0);
		moreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(context, 12));
		moreTextView.setTextColor(0xFF666666);
		moreTextView.setIncludeFontPadding(false);
		
		return moreTextView;
	}
	
	public final void init() {
		setOrientation(LinearLayout.HORIZONTAL);
	}
	
	/**
	 * Old children are removed first, so repeated calls replace the buttons instead of stacking
	 * them. A status outside 1, 2, 3, 5 and 6 (4, for example) matches no case and leaves the row
	 * visible but empty.
	 */
	public void updateButtons(JSONObject buyOrder) {
		setVisibility(VISIBLE);
		removeAllViews();
		
		switch (buyOrder.getInt("status")) {
			case 1: {// 未付款
				addUnpaidButtons();
				break;
			}
			case 2: {// 待发货
				addRefundButtons();
				break;
			}
			case 3: {// 待收货
				addReceivedButtons(buyOrder);
				break;
			}
			case 5: {// 已完成
				addCompletedButtons(buyOrder);
				break;
			}
			case 6: {// 已取消
				addCancelledButtons();
				break;
			}
		}
	}
	
	/**
	 * A weighted remove-order title fills the left side, then a 131 dp buy-again button follows.
	 */
	public final void addCancelledButtons() {
		TextView removeTextView = createTitleView();
		removeTextView.setText("删除订单");
		removeTextView.setId(R.id.action_remove_order);
		removeTextView.setOnClickListener(clickListener);
		addView(removeTextView);
		
		TextView buyAgainView = createBlackButton(131, R.id.action_buy_again, "重新购买");
		addView(buyAgainView);
	}
	
	/**
	 * isComment decides the left title: true gives remove-order with id action_remove_order, false
	 * gives the action_more id. The after-sale button is always added and is selected when
	 * isAllServed finds every unit already in or through after-sale. The last black button is
	 * buy-again when commented, otherwise the comment button.
	 */
	public final void addCompletedButtons(JSONObject buyOrder) {
		setGravity(Gravity.START);
		
		boolean hasCommented = buyOrder.getBoolean("isComment");
		TextView deleteOrderView = createTitleView();
		deleteOrderView.setText(hasCommented ? "删除订单" : "更多");
		deleteOrderView.setId(hasCommented ? R.id.action_remove_order : R.id.action_more);
		deleteOrderView.setOnClickListener(clickListener);
		
		addView(deleteOrderView);
		boolean isAllServed = isAllServed(buyOrder);
		TextView applyAfterServiceView = createSecondaryButton(131, R.id.action_apply_for_after_sale_service, "申请售后");
		applyAfterServiceView.setSelected(isAllServed);
		addView(applyAfterServiceView);
		
		if (hasCommented) {
			TextView buyAgainView = createBlackButton(131, R.id.action_buy_again, "重新购买");
			
			addView(buyAgainView);
		} else {
			TextView commentView = createBlackButton(131, R.id.action_sun_list, "评价晒单");
			addView(commentView);
		}
	}
	
	/**
	 * Only stores the listener for buttons built afterwards. super is not called, so the row
	 * itself gets no click handler.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		this.clickListener = l;
	}
	
	public OnClickListener clickListener = null;
	
	/**
	 * 待付款
	 */
	public final void addUnpaidButtons() {
		// The first child is a weighted, padded text view with no text, id or listener. It is
		// followed by an 80 dp cancel button and a 131 dp pay button on the right.
		setGravity(Gravity.START);
		
		{
			TextView amountView = new AppCompatTextView(context);
			LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
			params.weight = 1.0f;
			amountView.setLayoutParams(params);
			amountView.setIncludeFontPadding(false);
			amountView.setPadding(
					DensityUtils.dpToPx(context, 15),
					0,
					DensityUtils.dpToPx(context, 15),
					0
			);
			amountView.setGravity(Gravity.CENTER_VERTICAL);
			amountView.setTextColor(ContextCompat.getColor(context, R.color.grey_text_666));
			
			addView(amountView);
		}
		
		{// 取消订单
			TextView cancelView = createSecondaryButton(80, R.id.action_cancel_order, "取消订单");
			addView(cancelView);
		}
		
		{// 去支付
			TextView payView = createBlackButton(131, R.id.action_pay, "付款");
			addView(payView);
		}
	}
	
	/**
	 * 待发货
	 */
	public final void addRefundButtons() {
		// Nothing in this row is weighted, so END gravity keeps the single button at the right
		// edge. It reuses the action_apply_for_after_sale_service id, so a click handler receives
		// the same id here as for the after-sale button of other statuses.
		setGravity(Gravity.END);
		
		{// 申请退款
			TextView refundView = createSecondaryButton(131, R.id.action_apply_for_after_sale_service, "申请退款");
			addView(refundView);
		}
	}
	
	public final void addReceivedButtons(JSONObject buyOrder) {
		// Both buttons get the same selected flag from isAllServed. With no weighted child, END
		// gravity right-aligns them.
		setGravity(Gravity.END);
		
		boolean isAllServed = isAllServed(buyOrder);
		{// 申请售后
			TextView applyForAfterSaleServiceView = createSecondaryButton(131, R.id.action_apply_for_after_sale_service, "申请售后");
			applyForAfterSaleServiceView.setSelected(isAllServed);
			addView(applyForAfterSaleServiceView);
		}
		{// 确认收货
			TextView confirmReceiptView = createBlackButton(131, R.id.action_confirm_receipt, "确认收货");
			
			confirmReceiptView.setSelected(isAllServed);
			addView(confirmReceiptView);
		}
	}
	
	/**
	 * Returns true when total bought equals in-service plus served. Example: two lines with num 2
	 * and 1, onServeAmount 1 and 0, and serveSuccessAmount 1 and 1 give 3 == 1 + 2, so the result
	 * is true. An order that CollectionUtil.isNotEmpty rejects returns true, and so does one whose
	 * buyDetail has no elements (0 == 0 + 0).
	 */
	public final boolean isAllServed(JSONObject order) {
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
			
			return nums[0] == nums[1] + nums[2];
		}
		return true;
	}
	
}
