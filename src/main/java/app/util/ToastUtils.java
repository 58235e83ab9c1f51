/*
 * Shows a short toast, and does nothing when the context is null.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showToast(Context context, String message) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
