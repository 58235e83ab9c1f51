/*
 * A Glide transformation that draws the source into an output-sized bitmap whose corners are each
 * rounded or left square. It first paints an opaque mask: a rounded rectangle, with square patches
 * over the corners that should stay sharp. The source is then drawn with SRC_IN, so only pixels
 * inside the mask remain. The disk cache key is built from the four corner flags and the radius.
 */
package com.zennevel.mall.common.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class AutoHeightBitmap extends BitmapTransformation {

    /**
     * The disk cache key is this constant followed by the corner flags and radius.
     */
    public final String cacheKey = "com.zennevel.mall.common.widget.AutoHeightBitmap";

    public final boolean roundTopLeft;

    public final boolean roundBottomLeft;

    public final boolean roundTopRight;

    public final boolean roundBottomRight;

    public final int cornerRadius;

    public AutoHeightBitmap(boolean roundTopLeft, boolean roundBottomLeft, boolean roundTopRight, boolean roundBottomRight, int cornerRadius) {
        this.roundTopLeft = roundTopLeft;
        this.roundBottomLeft = roundBottomLeft;
        this.roundTopRight = roundTopRight;
        this.roundBottomRight = roundBottomRight;
        this.cornerRadius = cornerRadius;
    }

    public static AutoHeightBitmap create(boolean roundTopLeft, boolean roundBottomLeft, boolean roundTopRight, boolean roundBottomRight, int cornerRadius) {

        return new AutoHeightBitmap(roundTopLeft, roundBottomLeft, roundTopRight, roundBottomRight, cornerRadius);
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outputWidth, int outputHeight) {
        // The bitmap comes from Glide's pool at the requested output size with an alpha channel,
        // so the area outside the mask can stay transparent.
        final Bitmap result = pool.get(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // Clears the canvas to fully transparent, so only the mask drawn next has alpha for SRC_IN
        // to keep.
        canvas.drawARGB(0, 0, 0, 0);

        Rect rect = new Rect(0, 0, outputWidth, outputHeight);
        canvas.drawRoundRect(new RectF(rect), cornerRadius, cornerRadius, paint);

        // Each corner that should stay sharp gets a radius-sized square drawn over the rounding.
        // For example, with radius 20 on a 300x200 output and roundTopLeft false, the square 0,0
        // to 20,20 is filled, making that corner square.
        if (!roundTopLeft) {
            canvas.drawRect(new Rect(0, 0, cornerRadius, cornerRadius), paint);
        }

        if (!roundBottomLeft) {
            canvas.drawRect(new Rect(0, outputHeight - cornerRadius, cornerRadius, outputHeight), paint);
        }

        if (!roundTopRight) {
            canvas.drawRect(new Rect(outputWidth - cornerRadius, 0, outputWidth, cornerRadius), paint);
        }

        if (!roundBottomRight) {
            canvas.drawRect(new Rect(outputWidth - cornerRadius, outputHeight - cornerRadius, outputWidth, outputHeight), paint);
        }

        // SRC_IN keeps the source only where the mask is opaque. The same rect serves as source
        // and destination, so the output-sized region at the source's top-left is copied unscaled.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(toTransform, rect, rect, paint);

        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

        // Flags are appended in the order TL, BL, TR, BR. For example, top-left and top-right
        // rounded with radius 20 hashes the constant followed by "truefalsetruefalse20".
        messageDigest.update((cacheKey + roundTopLeft + roundBottomLeft + roundTopRight + roundBottomRight + cornerRadius).getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object obj) {

        // Equal only to itself: two instances with the same flags and radius compare unequal, even
        // though updateDiskCacheKey writes the same bytes for both.
        return obj instanceof AutoHeightBitmap && this == obj;
    }

    @Override
    public int hashCode() {

        // Every instance returns one constant, which stays consistent with the identity-only
        // equals.
        return -865247406;
    }
}
