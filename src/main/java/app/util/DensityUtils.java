/*
 * Multiplies by the display density from the context's resources. Example: 11dp at density 2.75 is
 * 30.25, rounded to 30 px.
 */
package app.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    /** dp 转 px（四舍五入） */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
