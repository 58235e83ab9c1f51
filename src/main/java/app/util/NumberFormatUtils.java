/*
 * Formats amounts with at most two decimals using US symbols, so the decimal separator is always a
 * dot whatever the device locale.
 */
package app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 数字格式化
 */
public final class NumberFormatUtils {

    private NumberFormatUtils() {
    }

    /** 最多两位小数，去掉末尾的 0（四舍五入）：99 -> "99"，17.91 -> "17.91"，20.0 -> "20" */
    public static String formatDecimal(double value) {
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        // BigDecimal.valueOf throws on NaN and infinity, so those values use the double overload.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return format.format(value);
        }
        // 按十进制文本取整，避免 2.675 这类二进制误差
        return format.format(BigDecimal.valueOf(value));
    }
}
