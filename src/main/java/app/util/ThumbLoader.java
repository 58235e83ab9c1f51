/*
 * Loads a square, center-cropped thumbnail from a URL and hands its bytes back to a ThumbCallback.
 * A background thread loads the image with Glide, falls back to default image bytes on a blank
 * URL, a null bitmap or any error, and stores the bytes on a ThumbHandler. The handler then calls
 * the callback on the thread where loadThumbnail was called, but only while that context is a live
 * Activity.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.SoftReference;
import java.util.Random;

public class ThumbLoader {
    public static void loadThumbnail(final Context context, final String url, final ThumbCallback callback) {
        // The handler binds to the calling thread's Looper, so loadThumbnail must be called from a
        // Looper thread such as the main thread.
        final ThumbHandler handler = new ThumbHandler(context);
        handler.callback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Random random = new Random();
                int messageWhat = random.nextInt(1000);
                // Every load waits 200 ms before it starts, even when the URL is blank.
                try{Thread.sleep(200);}catch(InterruptedException e){e.printStackTrace();}
                if (!CollectionUtil.isNotBlank(url)){
                    handler.bytes = ImageUtil.defaultImageBytes(context);
                    handler.sendEmptyMessage(messageWhat);
                    return;
                }
                try {
                    RequestOptions options = new RequestOptions()
                            .override(ImageUtil.THUMB_SIZE, ImageUtil.THUMB_SIZE)
                            .centerCrop();
                    // submit().get() blocks until Glide finishes the load. That is why it runs on
                    // this worker thread and never on the main thread.
                    Bitmap bitmap = Glide.with(context)
                            .asBitmap()
                            .apply(options)
                            .load(url)
                            .submit()
                            .get();
                    if (bitmap != null){
                        handler.bytes = ImageUtil.toBytes(bitmap);
                    } else {
                        handler.bytes = ImageUtil.defaultImageBytes(context);
                    }
                    // bytes must be set before the message is sent, because handleMessage reads
                    // the field and not the message.
                    handler.sendEmptyMessage(messageWhat);
                } catch (Exception e) {
                    handler.bytes = ImageUtil.defaultImageBytes(context);
                    handler.sendEmptyMessage(messageWhat);
                }
            }
        }).start();
    }

    public static final class ThumbHandler extends Handler{
        public final SoftReference<Context> contextRef;
        public ThumbCallback callback = null;
        public byte[] bytes = null;

        public ThumbHandler(Context context) {
            this.contextRef = new SoftReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // The result is dropped if the context has been cleared, is not an Activity, or is
            // finishing or destroyed. removeMessages then clears any other queued message with the
            // same random what.
            if (contextRef.get() instanceof Activity) {
                Activity activity = (Activity) contextRef.get();
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    callback.onResult(bytes);
                }
            }
            removeMessages(msg.what);
        }
    }

    public interface ThumbCallback{
        void onResult(byte[] bytes);
    }
}
