/*
 * Looks up the platform status bar height dimension by resource name, so callers can offset
 * content below the bar.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 状态栏相关
 */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    /** 系统状态栏高度（px），取不到时为 0 */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, which falls through to a height of
        // 0.
        if (resId > 0) {
            return resources.getDimensionPixelSize(resId);
        }
        return 0;
    }
}
