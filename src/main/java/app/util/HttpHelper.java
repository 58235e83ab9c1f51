/*
 * Runs HTTP GET and POST calls on background threads and passes a RestResponse to an HttpCallback.
 * get() and post() each start a thread running a GetRequestTask or PostRequestTask. Those tasks
 * enqueue OkHttp calls whose callbacks end in sendTimeout or deliverParsedResponse. When
 * showProgress is set, an HttpHandler created on the calling thread carries the result back to
 * that thread. Without it, the callback runs directly on OkHttp's callback thread.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zennevel.mall.entity.RestResponse;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Response;

public class HttpHelper {
    public final boolean showProgress;

    public final Context context;

    public static HttpHelper create(Context context , boolean showProgress){
        return new HttpHelper(showProgress, context);
    }

    public HttpHelper(boolean showProgress, Context context){

        this.showProgress = showProgress;
        this.context = context;
    }

    public void get(final String url, final HttpCallback callback) {
        HttpHandler handler = null;
        // The no-argument Handler constructor binds to the current thread's Looper. With
        // showProgress true, get() must therefore be called from a Looper thread such as the main
        // thread.
        if (showProgress){
            handler = new HttpHandler(context);
        }
        GetRequestTask task = new GetRequestTask(this,url,handler,callback);
        new Thread(task).start();
    }


    /**
     * Decides between multipart and form encoding for post(). Only a direct File value, or a List
     * whose first element is a File, counts. A list such as [String, File] returns false.
     */
    public final boolean hasFile(Map<String, Object> params){
        boolean hasFile = false;
        if (CollectionUtil.isNotEmpty(params)){
            Collection<Object> valueSet = params.values();
            for (Object value:valueSet){
                if (value instanceof File){
                    hasFile = true;
                    break;
                } else if (value instanceof List){
                    List list = (List)value;
                    if (CollectionUtil.isNotEmpty(list)){
                        Object firstObj = list.get(0);
                        if (firstObj instanceof File){
                            hasFile = true;
                            break;
                        }
                    }
                }
            }
        }
        return hasFile;
    }

    public void post(final String url, final Map<String, Object> params, final HttpCallback callback) {
        HttpHandler handler = null;
        if (showProgress){
            handler = new HttpHandler(context);
        }
        PostRequestTask task = new PostRequestTask(this, url, params, handler, callback);
        new Thread(task).start();
    }


    /**
     * Holds one result and its callback in fields and delivers them when any message arrives. It
     * passes the result on only while the softly held context is an Activity that is neither
     * finishing nor destroyed. Otherwise the result is dropped.
     */
    public static final class HttpHandler extends Handler{
        public final SoftReference<Context> contextRef;
        public HttpCallback callback = null;
        public RestResponse response = null;
        public HttpHandler(Context context) {
            this.contextRef = new SoftReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (contextRef.get() instanceof Activity){
                Activity activity = (Activity) contextRef.get();
                if (!activity.isFinishing() && !activity.isDestroyed()){
                    if(callback!=null&&response!=null){
                        callback.onResult(response);
                    }
                }
            }
            // Clears any other queued message with the same what. What values are random in 0 to
            // 999, so two sends reusing one handler share these fields and the value that remains
            // is the last one written.
            removeMessages(msg.what);
        }
    }

    /**
     * Builds a fixed failure response with code 500, an empty extra string and an empty JSON
     * object as data. It delivers it through the handler when one exists, and otherwise calls the
     * callback directly on the current thread.
     */
    public static void sendTimeout(HttpHandler handler, HttpCallback callback){
        RestResponse response = new RestResponse();
        response.code = 500;
        response.msg = "网络超时";
        response.extra = "";
        response.data = "{}";
        if (handler != null){
            Random random = new Random();
            int what = random.nextInt(1000);
            handler.response = response;
            handler.callback = callback;
            // The fields must be assigned before sending, because handleMessage reads them rather
            // than the message.
            handler.sendEmptyMessage(what);
        } else {
            callback.onResult(response);
        }
    }


    /**
     * Parses the OkHttp response through OkHttpFactory on the network callback thread. It then
     * delivers the result the same way sendTimeout does.
     */
    public static void deliverParsedResponse(Context context, HttpHandler handler, HttpCallback callback, Response response){
        RestResponse parsed = OkHttpFactory.parseResponse(context, response);
        if (handler != null) {
            Random random = new Random();
            int what = random.nextInt(1000);
            handler.response = parsed;
            handler.callback = callback;
            handler.sendEmptyMessage(what);
        } else {
            callback.onResult(parsed);
        }
    }



    public abstract static class HttpCallback {
        public abstract void onResult(RestResponse response);
    }
}
