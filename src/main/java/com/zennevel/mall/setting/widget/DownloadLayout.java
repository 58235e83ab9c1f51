/*
 * Floating progress layer for a download that keeps running in the background; it fades in and
 * out, and a sideways drag either returns it to place or sends it off screen. updateProgress shows
 * the bytes done and the total in megabytes. The total is set once, on the first call. show()
 * creates the DownloadHandler that is bound to this view. On release, dispatchTouchEvent starts a
 * worker thread that moves the shared offset field in 10 ms steps. Each step is posted to the
 * handler, which applies the translation. When a step passes the width plus 300 px, the handler
 * makes the layer invisible, resets its translation and shows a toast, so show() must have run
 * before the first drag ends.
 */
package com.zennevel.mall.setting.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennevel.mall.R;

import app.util.NumberFormatUtils;
import app.util.ToastUtils;

/**
 * 下载更新时，后台静默下载UI指示器
 */
public final class DownloadLayout extends FrameLayout {

    /**
     * True after the fade-out, after the layer is flung off screen, or after setVisibility(GONE);
     * any other setVisibility value clears it.
     */
    public boolean hidden;
    /**
     * Pointer x at the press, in this view's coordinates, taken as the start of the drag.
     */
    public float downX;
    public long downTime;
    /**
     * Current horizontal translation; written by touch handling and the worker threads, and
     * carried to the handler in each message.
     */
    public float offset;

    public DownloadHandler handler;

    /**
     * Zero until the first updateProgress call, which fixes the maximum for the rest of the
     * download.
     */
    public int maxProgress;

    public ProgressBar progressBar;
    public TextView usedText, totalText;

    public DownloadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_silent_nodification, this);

        usedText = findViewById(R.id.tv_used);
        usedText.setText("0M");

        totalText = findViewById(R.id.tv_total);
        totalText.setText("0M");

        progressBar = findViewById(R.id.pb_horizontal);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                // The new offset is the view's current x plus how far the pointer has moved since
                // the press.
                setTranslationX(offset = getX() + (event.getX() - downX));
                break;

            case MotionEvent.ACTION_UP:
                // A release within 350 ms counts as a fling when the layer has moved.
                int d = (int) (System.currentTimeMillis() - downTime);
                // A quick release flings with a speed taken from the gesture; a slower one
                // compares the distance against three fifths of the width, for example 300 px on a
                // 500 px wide layer.
                if (d <= 350) {
                    setTranslationX(offset = getX() + (event.getX() - downX));

                    // Speed from distance over time. For example, 120 px in 200 ms gives 6, and
                    // flingOut then moves 12 px per 10 ms tick.
                    final float amount = Math.abs(offset) / d * 10;
                    // A zero amount means the layer never moved, so a tap starts no fling.
                    if (amount > 0) flingOut(amount);
                } else {
                    setTranslationX(offset = getX() + (event.getX() - downX));

                    // 小于界限值，返回到原位
                    if (Math.abs(offset) < (getWidth() * 3f / 5)) {
                        // Moves offset 70 px toward zero every 10 ms and clamps at zero, so -150
                        // becomes -80, then -10, then 0, and the loop stops.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                do {
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    if (offset < 0) {
                                        offset += 70;

                                        // 防止随滑动回弹而在终点处左右晃动
                                        if (offset > 0) {
                                            offset = 0;
                                        }
                                    } else {
                                        offset -= 70;

                                        if (offset < 0) {
                                            offset = 0;
                                        }
                                    }

                                    // The float offset is boxed into a Float, and handleMessage
                                    // unboxes it.
                                    Message message = handler.obtainMessage();
                                    message.obj = offset;
                                    handler.sendMessage(message);
                                } while (offset != 0 );
                            }
                        }).start();
                    } else {
                        // 大于界限值，滑出屏幕
                        final float amount = 70;
                        // flingOut doubles this, so the layer moves 140 px per tick.
                        flingOut(amount);
                    }
                }
                break;
        }
        // Returning true without calling super keeps every touch inside this layout; its child
        // views never get touch events.
        return true;
    }

    /**
     * 用于显示下载图层
     */
    public void show() {
        (handler = new DownloadHandler()).setTarget(this);
        // Each show() replaces the handler, so messages from later drags go to the new one.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_2_solid);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The layer counts as shown only once the fade-in has finished.
                setVisibility(View.VISIBLE);
                hidden = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        startAnimation(animation);
    }

    /**
     * 用于隐藏下载图层
     */
    public void hide() {
        // Skips the fade when the layer is already hidden, so it is not played twice.
        if (hidden) return;

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_2_hollow);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.INVISIBLE);
                // Set after setVisibility(INVISIBLE), which had just cleared the flag because
                // INVISIBLE is not GONE.
                hidden = true;
            }
        });
        startAnimation(animation);
    }

    /**
     * 按给定速度将图层滑出屏幕，超出范围后由handler隐藏
     */
    public final void flingOut(final float amount) {
        // Pushes offset away from zero in the direction it already points, with zero going right,
        // and posts every step until it reaches the handler's limit. For example, on a 400 px wide
        // layer with amount 70, an offset of 100 reaches 700 or more after 5 ticks, at 800.
        new Thread(new Runnable() {
            @Override
            public void run() {
                do {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (offset < 0) {
                        offset -= amount * 2;
                    } else {
                        offset += amount * 2;
                    }

                    Message message = handler.obtainMessage();
                    message.obj = offset;
                    handler.sendMessage(message);
                } while (!(Math.abs(offset) >= (getWidth() + 300)));
            }
        }).start();
    }

    @Override
    public void setVisibility(int visibility) {
        // Only GONE counts as hidden here; INVISIBLE clears the flag.
        hidden = visibility == View.GONE;
        super.setVisibility(visibility);
    }

    public void updateProgress(int max, int progress) {
        // Later calls keep the first maximum. A max of 20480 is passed to the formatter as 20.0
        // and shown with an M suffix.
        if (maxProgress == 0) {
            this.maxProgress = max;
            progressBar.setMax(max);

            totalText.setText(NumberFormatUtils.formatDecimal(max * 1.0f / 1024));
            totalText.append("M");
        }

        progressBar.setProgress(progress);

        usedText.setText(NumberFormatUtils.formatDecimal(progress * 1.0f / 1024));
        usedText.append("M");
    }

    /**
     * Static handler that holds the layout in its target field, which show() sets.
     */
    public static final class DownloadHandler extends Handler {

        public DownloadLayout target = null;

        void setTarget(DownloadLayout target) {
            this.target = target;
        }

        @Override
        public void handleMessage(final Message msg) {
            // Drops messages that arrive before a target is set.
            if (target == null || target.getContext() == null) return;

            float x = (Float) msg.obj;
            target.setTranslationX(x);

            // The same limit as the flingOut loop, so the last fling step is also the one that
            // hides the layer.
            if (Math.abs(x) >= (target.getWidth() + 300)) {
                target.setVisibility(View.INVISIBLE);
                // Translation goes back to 0, so the next show() starts from the original
                // position.
                target.setTranslationX(0);
                target.hidden = true;

                ToastUtils.showToast(target.getContext(), "后台静默下载...");
            }
        }
    }

}
