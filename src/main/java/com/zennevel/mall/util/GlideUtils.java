/*
 * Static helpers around Glide: Glide.with(imageView) ties each request to the view's host, and
 * into() replaces any earlier request on the same view. loadImage loads the image as is, while
 * loadRoundImage also crops and optionally rounds the corners.
 */
package com.zennevel.mall.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片加载
 */
public final class GlideUtils {

    private GlideUtils() {
    }

    public static void loadImage(ImageView imageView, String url) {
        Glide.with(imageView).load(url).into(imageView);
    }

    /** 居中裁剪并加圆角（radiusPx <= 0 时不加圆角） */
    public static void loadRoundImage(ImageView imageView, String url, int radiusPx) {
        // A radius of 12 center-crops and then rounds the corners by 12px, so the corners are cut
        // from the final cropped shape; a radius of 0 or less only center-crops.
        RequestOptions options = radiusPx > 0
                ? new RequestOptions().transform(new CenterCrop(), new RoundedCorners(radiusPx))
                : new RequestOptions().centerCrop();
        Glide.with(imageView).load(url).apply(options).into(imageView);
    }
}
