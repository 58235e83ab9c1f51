/*
 * Shows a user's coupons in a list for one CouponFlag tab. Each row's JSON object supplies the
 * price text, the name and the description text. The whole list takes its colours from the
 * adapter's flag: Normal rows use dark colours, and every other flag uses the same light grey.
 * Inflated row views are reused through the ViewHolder stored in their tag, and data and inflater
 * come from BaseListAdapter.
 */
package core.shared.app.module.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.inject.view.ViewId;
import app.shop.core.base.adapter.BaseListAdapter;
import app.shop.core.base.adapter.BaseViewHolder;
import app.util.NumberFormatUtils;

import com.zennevel.mall.R;
import com.zennevel.mall.entity.JSONObject;
import com.zennevel.mall.enums.CouponFlag;

/**
 * 用户优惠券列表，非未使用的优惠券显示为灰色
 */
public class CouponAdapter extends BaseListAdapter {

    public final CouponFlag flag;

    public CouponAdapter(Context context, CouponFlag flag) {
        super(context);
        this.flag = flag;
    }

    /**
     * 同NewSentCoupons：1 折扣（discountRate/10 + 折），2 包邮券，其他 ¥cashAmount
     */
    public final String formatPrice(JSONObject coupon) {
        // Type 1 divides discountRate by 10, so 90 becomes 9, which NumberFormatUtils formats
        // before 折. Type 2 has fixed text. Any other type shows the yuan sign with cashAmount read
        // as an int, for example 50 becomes "¥50".
        int type = coupon.getInt("type");
        if (type == 1) {
            return NumberFormatUtils.formatDecimal(coupon.getDouble("discountRate") / 10d) + "折";
        } else if (type == 2) {
            return "包邮券";
        }
        return "\u00a5" + coupon.getInt("cashAmount");
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_coupon, parent, false);
            // The holder is built once per inflated view; a recycled view skips inflation and
            // reuses its tagged holder.
            view.setTag(new ViewHolder(view));
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        JSONObject item = data.getJSONObject(position);
        holder.priceView.setText(formatPrice(item));
        holder.nameView.setText(item.getString("name"));
        holder.textView.setText(item.getString("text"));

        // The colour comes from the adapter's flag, not from any field of the item, so every row
        // in one list shares it.
        boolean normal = flag == CouponFlag.Normal;
        holder.priceView.setTextColor(normal ? 0xFF754300 : 0xFFBBBBBB);
        holder.nameView.setTextColor(normal ? 0xFF202020 : 0xFFBBBBBB);
        holder.textView.setTextColor(normal ? 0xFF999999 : 0xFFBBBBBB);
        return view;
    }

    @SuppressLint("NonConstantResourceId")
    public static final class ViewHolder extends BaseViewHolder {
        @ViewId(R.id.coupon_price) public TextView priceView;
        @ViewId(R.id.coupon_name) public TextView nameView;
        @ViewId(R.id.coupon_text) public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
