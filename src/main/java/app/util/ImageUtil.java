/*
 * Produces share thumbnails within WeChat's size limit. toBytes scales a bitmap down to fit
 * THUMB_SIZE, tries lossless PNG first, then re-encodes as JPEG at falling quality until the
 * result fits MAX_BYTES. defaultImageBytes supplies the app icon through AppIcon.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import app.lib.core.util.AppIcon;

/**
 * 微信分享缩略图（不超过 32KB）
 */
public final class ImageUtil {

    /** 缩略图的最大边长（px） */
    public static final int THUMB_SIZE = 120;
    /** 微信缩略图的大小上限 */
    public static final int MAX_BYTES = 32 * 1024;

    private ImageUtil() {
    }

    /** 默认缩略图：应用图标 */
    public static byte[] defaultImageBytes(Context context) {
        return AppIcon.load(context);
    }

    /** 缩到 120px 以内后压缩；PNG 超过 32KB 时改用 JPEG 逐步降低质量 */
    public static byte[] toBytes(Bitmap bitmap) {
        if (bitmap == null) {
            // Returns an empty array rather than null, so callers can simply check the length.
            return new byte[0];
        }
        Bitmap thumb = bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > THUMB_SIZE || height > THUMB_SIZE) {
            // The smaller factor keeps the aspect ratio. Example: 480x240 gives scale 0.25 and a
            // 120x60 thumbnail; max(1, …) keeps a very thin image from rounding to 0.
            float scale = Math.min((float) THUMB_SIZE / width, (float) THUMB_SIZE / height);
            thumb = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
        int quality = 90;
        // Tries qualities 90, 80, down to 10. If even quality 10 is over the limit, that last JPEG
        // is returned anyway.
        while (out.size() > MAX_BYTES && quality >= 10) {
            out.reset();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        }
        return out.toByteArray();
    }
}
