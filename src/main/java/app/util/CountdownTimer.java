/*
 * Repeats a listener on the main thread with one reusable Runnable. schedule stops any earlier
 * run, stores the listener and period, and posts tick. Each tick reposts itself before calling the
 * listener, and stop clears running and removes pending posts. formatTime is a separate static
 * helper for showing remaining time.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * 主线程上的周期任务：schedule 后每隔 periodMs 执行一次（第一次在一个周期之后），直到 stop
 */
public class CountdownTimer {

    public final Context context;
    /**
     * Bound to the main looper, so the listener always runs on the UI thread whichever thread
     * calls schedule.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    private TickListener listener;
    private long periodMs;
    /**
     * Also checked inside tick, so a tick that runs after stop does nothing.
     */
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // 先排下一次，listener 内调用 stop() 会把它移除
            handler.postDelayed(this, periodMs);
            listener.run();
        }
    };

    public CountdownTimer(Context context) {
        this.context = context;
    }

    /** 开始计时；已在运行时先停止之前的任务 */
    public void schedule(TickListener listener, long periodMs) {
        stop();
        this.listener = listener;
        // Clamped to at least 1 ms, so a period of 0 or less does not make the Runnable repost
        // itself with no delay.
        this.periodMs = Math.max(1, periodMs);
        this.running = true;
        handler.postDelayed(tick, this.periodMs);
    }

    /** 停止计时，可在 run() 内调用，重复调用无影响 */
    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /** 毫秒数格式化为 HH:mm:ss（小时为总小时数） */
    public static String formatTime(int millis) {
        if (millis < 0) {
            millis = 0;
        }
        // Sub-second remainders are dropped and hours do not wrap at 24. Example: 3723500 ms is
        // 3723 s, shown as 01:02:03; 90000000 ms is shown as 25:00:00.
        int totalSeconds = millis / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    public interface TickListener {
        void run();
    }
}
