/*
 * Renders the launcher icon onto a square ARGB bitmap of side ImageUtil.THUMB_SIZE and hands it to
 * ImageUtil.toBytes. Because the bitmap is already that size, toBytes does no scaling and only
 * compresses.
 */
package app.lib.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import app.util.ImageUtil;

/**
 * 应用图标（用作分享缩略图）
 */
public final class AppIcon {

    private AppIcon() {
    }

    /** 把启动图标画成 120x120 的位图并压缩 */
    public static byte[] load(Context context) {
        Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        Bitmap bitmap = Bitmap.createBitmap(ImageUtil.THUMB_SIZE, ImageUtil.THUMB_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Stretches the drawable to fill the square; a drawable with empty bounds would draw
        // nothing.
        icon.setBounds(0, 0, ImageUtil.THUMB_SIZE, ImageUtil.THUMB_SIZE);
        icon.draw(canvas);
        return ImageUtil.toBytes(bitmap);
    }
}
