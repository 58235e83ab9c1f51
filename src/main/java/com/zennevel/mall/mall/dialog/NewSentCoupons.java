/*
 * Shows a coupon grid that starts with at most two coupons. On the close button's first tap it
 * either closes, when there are two or fewer coupons, or expands to the full list. The caller
 * supplies the coupons through setCoupons before the view is created, and the same array feeds
 * both the first two-cell view and the expanded one through the shared CouponAdapter. Whenever the
 * dialog is dismissed it sends a GET request to the user coupon endpoint and ignores the reply.
 * CouponAdapter turns each coupon into a cell, choosing the price text by type and the background
 * by couponId.
 */
package com.zennevel.mall.mall.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import app.util.DensityUtils;
import app.util.HttpHelper;
import app.util.NumberFormatUtils;

import app.shop.core.base.adapter.BaseListAdapter;
import app.shop.core.base.adapter.BaseViewHolder;
import app.inject.view.ViewId;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseDialog;
import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.entity.JSONObject;
import com.zennevel.mall.entity.RestResponse;

@SuppressLint("NonConstantResourceId")
public class NewSentCoupons extends BaseDialog implements View.OnClickListener {

    @ViewId(R.id.closeButton)
    public View closeButton;

    @ViewId(R.id.gridLayout)
    public View gridContainer;

    @ViewId(R.id.footer)
    public View footerView;

    @ViewId(R.id.hint)
    public View hintView;

    /**
     * Created in onViewCreated and reused by onClick, so onClick relies on the view having been
     * created first.
     */
    public CouponAdapter couponAdapter = null;
    public JSONArray coupons;

    public void setCoupons(JSONArray coupons) {
        this.coupons = coupons;
    }

    @Override
    public void onClick(View v) {
        v.setEnabled(false);
        // Hiding the close button after its first use means the expansion path can run only once.
        closeButton.setVisibility(View.GONE);
        // Nothing beyond the first two coupons: just close
        if (coupons.size() <= 2) {
            dismiss();
            return;
        }

        // From five coupons on, the container is pinned to 413 dp, converted to pixels. With three
        // or four coupons it keeps its layout height.
        if (coupons.size() >= 5) {
            ViewGroup.LayoutParams params = gridContainer.getLayoutParams();
            params.height = DensityUtils.dpToPx(context, 413.0F);
            gridContainer.setLayoutParams(params);
        }

        // Expand to show every coupon
        footerView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        // The full array replaces the two-item list, so any padding entry is dropped and all
        // coupons are drawn.
        couponAdapter.setData(coupons, true);
        couponAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.progress_dialog);
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_sent_coupons, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        JSONArray openCoupons = new JSONArray();
        // With 5 coupons minSize is 2, with 1 it is 1, and with none the loop is skipped.
        int minSize = Math.min(coupons.size(), 2);
        for (int i = 0; i < minSize; i++) {
            openCoupons.add(coupons.getJSONObject(i));
        }
        // Pad with an empty entry so the grid always shows two cells
        if (openCoupons.size() <= 1) {
            // A single coupon becomes [coupon, {}]; with no coupons the list holds just one blank
            // entry.
            openCoupons.add(new JSONObject());
        }
        couponAdapter = new CouponAdapter(context);
        couponAdapter.setData(openCoupons, true);
        GridView gridView = view.findViewById(R.id.gridView);
        gridView.setAdapter(couponAdapter);
        closeButton.setOnClickListener(this);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whichever path closed the dialog; the callback leaves the
        // response unused.
        HttpHelper.create(context, true).get("http://203.0.113.10/shop/app/userInfo/getCoupon", new HttpHelper.HttpCallback() {
            @Override
            public void onResult(RestResponse response) {

            }
        });
    }


    /**
     * Grid adapter over the data given to setData. getView reuses recycled cells through the
     * holder stored in their tag.
     */
    public static final class CouponAdapter extends BaseListAdapter {


        public CouponAdapter(Context context) {
            super(context);
        }

        /**
         * Builds the large price text for a coupon. Type 1 shows the scaled rate as a bold 21 dp
         * number followed by a 12 dp 折 suffix. Type 2 shows a fixed 14 dp label. Any other type
         * shows a 12 dp currency sign followed by the cash amount as a bold 21 dp integer, e.g.
         * cashAmount 20 gives ¥20.
         */
        public final Spanned formatPrice(JSONObject coupon) {
            int type = coupon.getInt("type");
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (type == 1) {
                double rate = coupon.getDouble("discountRate");
                // The stored rate is divided by 10 before formatting, e.g. 85 becomes 8.5.
                rate = rate / 10d;
                String text = NumberFormatUtils.formatDecimal(rate);
                SpannableString spannableString = new SpannableString(text);
                // Size spans take pixels, so each dp size is converted first. The exclusive flags
                // keep the spans from spreading to text appended after them.
                spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(context, 21.0F)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(spannableString);
                spannableString = new SpannableString("折");
                spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(context, 12.0F)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(spannableString);
            } else if (type == 2) {
                String text = "包邮券";
                SpannableString spannableString = new SpannableString(text);
                spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(context, 14.0F)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(spannableString);
            } else {
                String text = "\u00a5";
                SpannableString spannableString = new SpannableString(text);
                spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(context, 12.0F)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(spannableString);
                text = String.valueOf(coupon.getInt("cashAmount"));
                spannableString = new SpannableString(text);
                spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(context, 21.0F)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(spannableString);
            }
            return builder;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.new_sent_coupon_item, viewGroup, false);
                // The holder is created once per inflated cell and kept in its tag, so a recycled
                // view skips the view lookups.
                view.setTag(new CouponViewHolder(view));
            }

            JSONObject item = data.getJSONObject(i);
            CouponViewHolder holder = (CouponViewHolder) view.getTag();
            holder.titleView.setText(item.getString("text"));
            holder.nameView.setText(item.getString("name"));
            // Blank padding entries get empty price text instead of going through formatPrice.
            holder.priceView.setText(item.isEmpty() ? "" : this.formatPrice(item));
            int couponId = item.getInt("couponId");
            // One background is visible: the discount one when couponId is positive, otherwise
            // the cash one. A blank (padding) entry shows neither and stays an empty cell.
            holder.discountBadge.setVisibility(couponId > 0 ? View.VISIBLE : View.GONE);
            holder.cashBadge.setVisibility(couponId > 0 || item.isEmpty() ? View.GONE : View.VISIBLE);
            return view;
        }
    }


    public static final class CouponViewHolder extends BaseViewHolder {

        @ViewId(R.id.priceView)
        public TextView priceView;

        @ViewId(R.id.nameView)
        public TextView nameView;

        @ViewId(R.id.titleView)
        public TextView titleView;

        @ViewId(R.id.discountBg)
        public View discountBadge;

        @ViewId(R.id.cashBg)
        public View cashBadge;

        public CouponViewHolder(View itemView) {
            super(itemView);
        }
    }

}
