/*
 * Debounces clicks per listener instance using the monotonic elapsedRealtime clock. Clicks that
 * are ignored do not restart the interval.
 */
package app.core.base.common.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击：距上一次转发的点击不足 500 毫秒时忽略本次点击
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    public static final long MIN_CLICK_INTERVAL = 500;

    /** 上一次转发点击的时间，-1 表示还没有点击过 */
    private long lastClickTime = -1;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Example: after a click forwarded at 1000 ms, clicks at 1300 and 1499 are dropped and a
        // click at 1500 passes, because 500 is not less than 500.
        if (lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
