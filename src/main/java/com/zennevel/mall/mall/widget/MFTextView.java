/*
 * A text view that draws a numeric badge on top of itself. When count is non-zero, onDraw paints a
 * badge drawable at the upper right of a 24dp icon assumed to be centred horizontally, then writes
 * the count over it. setCount caps the value at 99 and requests a redraw.
 */
package com.zennevel.mall.mall.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.util.DensityUtils;

import com.zennevel.mall.R;

public class MFTextView extends AppCompatTextView {

    public final Context context;
    public int count = 0;
    public Paint paint = null;

    public MFTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Draws the badge drawable into a bitmap of the requested size; if the resource cannot be
     * loaded, the bitmap stays transparent.
     */
    public final Bitmap createBadgeBitmap(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.shopping_cart_badge);
        if (drawable != null) {
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * A two-character count gets a 20dp badge and a single digit gets 16dp.
     */
    public final int getBadgeWidth(String text) {
        if (text.length() > 1) {
            return DensityUtils.dpToPx(context, 20);
        }
        return DensityUtils.dpToPx(context, 16);
    }

    public final void drawBadge(Canvas canvas) {
        if (paint == null) {
            paint = new Paint();
        }
        paint.setColor(0xFF754300);
        paint.setTextSize(DensityUtils.dpToPx(context, 11));
        String text = String.valueOf(count);
        int w = getBadgeWidth(text);
        int h = DensityUtils.dpToPx(context, 16);
        paint.setAntiAlias(true);
        int viewWidth = getWidth();
        int iconWidth = DensityUtils.dpToPx(context, 24);
        // The left edge is the icon's right edge pulled in by 5dp. At density 3 with a 360px wide
        // view: 180 + 36 - 15 = 201px.
        int l = (viewWidth / 2) + (iconWidth / 2) - DensityUtils.dpToPx(context, 5);
        int t = DensityUtils.dpToPx(context, 10.5f);
        int r = l + w;
        int b = t + h;
        // The source and destination rects are the same size, so the bitmap is drawn unscaled.
        Rect src = new Rect(0, 0, w, h);
        Rect dst = new Rect(l, t, r, b);
        canvas.drawBitmap(createBadgeBitmap(w, h), src, dst, paint);
        // drawCount reuses this paint, so it must run after the color and text size are set above.
        drawCount(canvas, (float) l, (float) t, w, h);

    }

    public final void drawCount(Canvas canvas, float tx, float ty, int w, int h) {
        String countStr = String.valueOf(count);
        float marginSize;
        if (countStr.length() > 1) {
            // The inset is 4dp for two digits and 5dp for one, roughly centring the text in the
            // wider or narrower badge.
            marginSize = DensityUtils.dpToPx(context, 4);
        } else {
            marginSize = DensityUtils.dpToPx(context, 5);
        }
        tx += marginSize;

        Rect bounds = new Rect();
        paint.getTextBounds(countStr, 0, countStr.length(), bounds);

        float boundsHeight = bounds.height();
        // The baseline is placed so the measured glyph bounds are centred in the badge height,
        // then lifted by 0.5dp.
        float sy = ty + (h / 2.0f + boundsHeight / 2.0f);

        sy -= DensityUtils.dpToPx(context, 0.5f);

        canvas.drawText(countStr, tx, sy, paint);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero count hides the badge; the base text is still drawn.
        if (count == 0) {
            return;
        }
        drawBadge(canvas);
    }

    public void setCount(int count) {
        this.count = Math.min(count, 99);
        invalidate();
    }
}
