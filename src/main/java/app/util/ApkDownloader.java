/*
 * Downloads one APK file from a fixed HTTP address into the app's download cache folder and
 * reports progress, failure and completion to a listener. download() builds a DownloadHandler on
 * the calling thread, then a short-lived worker thread builds a long-timeout OkHttp client and
 * enqueues the request. The asynchronous OkHttp callback streams the body to disk and posts
 * ErrorType, ProgressType or SuccessType messages. DownloadHandler turns those messages back into
 * DownloadListener calls on the handler's thread, as long as its softly held context is still
 * reachable.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class ApkDownloader {
    public final Context context;

    public ApkDownloader(Context context){
        this.context = context;
    }

    public void download(DownloadListener listener){
        // The handler is created here, before the worker thread starts, so it binds to the
        // caller's Looper. This means download() must be called from a thread that has one, such
        // as the main thread, and all listener callbacks then run there.
        final DownloadHandler handler = new DownloadHandler(context);
        handler.setListener(listener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The client gets 300-second connect, read and write timeouts so that a slow
                // transfer of a large file is not cut off by shorter default timeouts. Building
                // the client and enqueueing the call both happen on this throwaway thread.
                OkHttpClient.Builder builder = OkHttpFactory.clientBuilder(false);
                builder.connectTimeout(300, TimeUnit.SECONDS);
                builder.readTimeout(300, TimeUnit.SECONDS);
                builder.writeTimeout(300, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url("http://203.0.113.10/files/others/app.apk");
                requestBuilder.get();
                // enqueue returns at once, so the worker thread ends here. The download itself
                // runs on an OkHttp dispatcher thread inside the callback below.
                client.newCall(requestBuilder.build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Message message = handler.obtainMessage();
                        message.what = DownloadHandler.ErrorType;
                        handler.sendMessage(message);
                    }
                    @Override
                    public void onResponse(Call call, Response response) {
                        InputStream is = null;
                        // Reads go through a 50 KiB buffer, so each loop pass writes at most
                        // 51,200 bytes and posts one progress message.
                        byte[] bytes = new byte[1024 * 50];
                        int len;
                        FileOutputStream fileOutputStream = null;
                        boolean downloadSuccess = false;
                        try {
                            // A non-2xx status or a missing body is reported as ErrorType and
                            // nothing is written to disk.
                            if (response.isSuccessful() && response.body() != null) {
                                File downloadDir = StorageDirs.getDownloadDir(context);
                                File apkFile = new File(downloadDir, "luxury.apk");
                                // Any earlier copy is removed first. If it cannot be deleted, an
                                // error is posted and the method returns. The finally block still
                                // runs, so the response is closed and no success message is sent.
                                if (apkFile.exists()) {
                                    boolean deleted = apkFile.delete();
                                    if (!deleted) {
                                        Message errorMessage = handler.obtainMessage();
                                        errorMessage.what = DownloadHandler.ErrorType;
                                        handler.sendMessage(errorMessage);
                                        return;
                                    }
                                }
                                long total = 0;
                                long sum = 0;
                                fileOutputStream = new FileOutputStream(apkFile);
                                is = response.body().byteStream();
                                // contentLength() is -1 when the server does not send a length. In
                                // that case totalInK becomes 0 while sumInK keeps growing.
                                total = response.body().contentLength();
                                while ((len = is.read(bytes)) != -1) {
                                    fileOutputStream.write(bytes, 0, len);
                                    sum += len;
                                    // Both values are sent in whole KiB so they fit the int
                                    // message args. For example, a 5,242,880-byte file gives
                                    // totalInK 5120, and after the first full 51,200-byte read
                                    // sumInK is 50.
                                    int totalInK = (int) (total / 1024);
                                    int sumInK = (int) (sum / 1024);
                                    Message progressMessage = handler.obtainMessage();
                                    progressMessage.what = DownloadHandler.ProgressType;
                                    progressMessage.arg1 = totalInK;
                                    progressMessage.arg2 = sumInK;
                                    handler.sendMessage(progressMessage);
                                }
                                // This is set only after read() returns -1. An exception part-way
                                // through leaves it false, so a partly written file is reported as
                                // ErrorType and never as success.
                                downloadSuccess = true;
                            } else {
                                Message errorMessage = handler.obtainMessage();
                                errorMessage.what = DownloadHandler.ErrorType;
                                handler.sendMessage(errorMessage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message errorMessage = handler.obtainMessage();
                            errorMessage.what = DownloadHandler.ErrorType;
                            handler.sendMessage(errorMessage);
                        } finally {
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            response.close();
                            // Success is posted only after both streams are flushed and closed and
                            // the response is released. When onSuccess runs, the file on disk is
                            // therefore complete.
                            if (downloadSuccess){
                                Message successMessage = handler.obtainMessage();
                                successMessage.what = DownloadHandler.SuccessType;
                                handler.sendMessage(successMessage);
                            }
                        }
                    }
                });
            }
        }).start();
    }
    /**
     * Turns the download thread's messages into listener calls. The three type codes are the only
     * what values it reacts to.
     */
    public static class DownloadHandler extends Handler{
        /**
         * Held softly, so the handler does not keep a context alive by itself. Once the context
         * has been cleared, every later message is dropped silently.
         */
        public final SoftReference<Context> contextRef;
        public DownloadListener listener;
        public final static int ProgressType = 101;
        public final static int ErrorType = 100;
        public final static int SuccessType = 102;
        public DownloadHandler(Context context){
            this.contextRef = new SoftReference<>(context);
        }

        public DownloadListener setListener(DownloadListener listener) {
            this.listener = listener;
            return listener;
        }

        @Override
        public void handleMessage(Message msg) {
            if (contextRef != null && contextRef.get() != null){
                switch(msg.what){
                    case ErrorType:
                        listener.onError();
                        break;
                    case ProgressType:
                        listener.onProgress(msg.arg1, msg.arg2);
                        break;
                    case SuccessType:
                        listener.onSuccess();
                        break;
                }
            }
        }
    }


    public interface DownloadListener{
        void onError();
        void onSuccess();
        /**
         * total and progress are both in KiB. total is 0 when the response length is unknown.
         */
        void onProgress(int total, int progress);
    }
}
