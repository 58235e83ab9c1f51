/*
 * A countdown that shows hours, minutes and seconds as three two-digit text views placed at the
 * start, centre and end of a frame. start sets the remaining seconds and renders them. With
 * autoTick it schedules its own one-second timer. Otherwise the caller drives it with tick. Both
 * paths clamp at zero, then stop and notify the zero listener once 0 is reached.
 */
package com.zennevel.mall.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.CountdownTimer;
import app.util.DensityUtils;

import com.zennevel.mall.R;

public class CountDownLayout extends FrameLayout {

    public CountdownTimer timer = null;

    public OnCountDownZeroListener zeroListener = null;

    public TextView hourView, minuteView, secondView;

    /**
     * Total seconds left. The three format methods split it into hours, minutes and seconds.
     */
    public int remainingSeconds;

    public int textSize;

    public int textColor;

    public int itemWidth;

    public final Context context;

    public CountDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(attrs);
    }

    public void setOnCountDownZeroListener(OnCountDownZeroListener listener) {
        zeroListener = listener;
    }

    public void start(int seconds, boolean autoTick) {
        this.remainingSeconds = seconds;

        // Renders the new value at once, so the display is correct before the first tick.
        hourView.setText(formatHours());
        minuteView.setText(formatMinutes());
        secondView.setText(formatSeconds());

        if (autoTick) {
            // Stops any running timer before creating a new one, so restarting never leaves two
            // timers counting.
            if (timer != null) {
                timer.stop();
                timer = null;
            }
            timer = new CountdownTimer(context);
            timer.schedule(new CountdownTimer.TickListener() {
                @Override
                public void run() {
                    remainingSeconds = Math.max(remainingSeconds - 1, 0);

                    hourView.setText(formatHours());
                    minuteView.setText(formatMinutes());
                    secondView.setText(formatSeconds());

                    // Stops and notifies at 0; a start at 0 or below counts no further.
                    if (remainingSeconds == 0) {
                        timer.stop();

                        if (zeroListener != null) {
                            zeroListener.onCountDownZero();
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * The manual alternative to autoTick for callers that keep their own clock. It applies the
     * same clamp, update and zero notification as the timer body.
     */
    public void tick() {
        remainingSeconds = Math.max(remainingSeconds - 1, 0);

        hourView.setText(formatHours());
        minuteView.setText(formatMinutes());
        secondView.setText(formatSeconds());

        if (remainingSeconds == 0) {
            // stop also nulls the timer, so a later start with autoTick begins cleanly.
            stop();

            if (zeroListener != null) {
                zeroListener.onCountDownZero();
            }
        }
    }

    public void stop() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    public final String formatHours() {
        // Whole hours. For example, 3725 s gives (3725 - 125) / 3600 = 1, shown as "01". Values of
        // 10 or more print all their digits, so 360000 s shows "100".
        int h = (remainingSeconds - (remainingSeconds % 3600)) / 3600;
        if (h >= 10) {
            return String.valueOf(h);
        } else {
            return "0" + h;
        }
    }

    public final String formatMinutes() {
        // Minutes within the hour. For 3725 s this is (125 - 5) / 60 = 2, shown as "02".
        int m = ((remainingSeconds % 3600) - (remainingSeconds % 60)) / 60;
        if (m >= 10) {
            return String.valueOf(m);
        } else {
            return "0" + m;
        }
    }

    public final String formatSeconds() {
        // Seconds within the minute. For 3725 s this is 5, shown as "05".
        int s = remainingSeconds % 60;
        if (s >= 10) {
            return String.valueOf(s);
        } else {
            return "0" + s;
        }
    }

    @SuppressLint("CustomViewStyleable")
    public final void initAttributes(AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CountDown);

        // Defaults are 14dp text, white, and a 25dp width for each of the three fields.
        textSize = ta.getDimensionPixelSize(R.styleable.CountDown_countDownTextSize, DensityUtils.dpToPx(context, 14.0F));
        textColor = ta.getColor(R.styleable.CountDown_countDownTextColor, Color.WHITE);
        itemWidth = ta.getDimensionPixelSize(R.styleable.CountDown_countDownWidth, DensityUtils.dpToPx(context, 25.0F));

        ta.recycle();

        // The three views share one frame and are separated only by layout gravity, each itemWidth
        // wide.
        hourView = createTextView(Gravity.START | Gravity.CENTER_HORIZONTAL);
        minuteView = createTextView(Gravity.CENTER_HORIZONTAL);
        secondView = createTextView(Gravity.END | Gravity.CENTER_HORIZONTAL);

        addView(hourView);
        addView(minuteView);
        addView(secondView);
    }

    public final TextView createTextView(int gravity) {
        TextView view = new AppCompatTextView(context);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = gravity;

        view.setLayoutParams(layoutParams);
        view.setIncludeFontPadding(false);
        // The size was read as a pixel dimension, so it is applied in px to avoid scaling it
        // again.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);

        return view;
    }

    public interface OnCountDownZeroListener {
        void onCountDownZero();
    }
}
