/*
 * Returns a SpannableString so that only the leading currency sign gets a smaller absolute size,
 * while the amount keeps the TextView's own size.
 */
package app.shop.core.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import app.util.DensityUtils;
import app.util.NumberFormatUtils;

import com.zennevel.mall.entity.JSONObject;

/**
 * 价格文本："¥" + 金额，"¥" 用小一号的字
 */
public final class PriceUtils {

    private PriceUtils() {
    }

    public static CharSequence formatPrice(Context context, double amount) {
        SpannableString s = new SpannableString("¥" + NumberFormatUtils.formatDecimal(amount));
        // The span covers index 0 up to 1, which is the sign only. Example: 17.91 gives the text
        // ¥17.91, with ¥ at 11dp converted to px.
        s.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(context, 11)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /** 商品价格：minNewPrice 大于 0 时用它，否则用 cheapPrice */
    public static CharSequence formatPrice(Context context, JSONObject product) {
        double minNewPrice = product.getDouble("minNewPrice");
        // Example: minNewPrice 0 with cheapPrice 20.0 shows ¥20. A negative minNewPrice also falls
        // back to cheapPrice.
        double price = minNewPrice > 0 ? minNewPrice : product.getDouble("cheapPrice");
        return formatPrice(context, price);
    }
}
