/*
 * Runnable that builds an OkHttp GET for one URL and enqueues it with a GetCallback. The callback
 * reads this task's helper, handler and callback fields back when the request ends.
 */
package app.util;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GetRequestTask implements Runnable{
    public final HttpHelper helper;
    public final String url;
    public final HttpHelper.HttpHandler handler;
    public final HttpHelper.HttpCallback callback;

    public GetRequestTask(HttpHelper helper, String url, HttpHelper.HttpHandler handler, HttpHelper.HttpCallback callback){
        this.helper = helper;
        this.url = url;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The scheme test is case-sensitive and only looks at the prefix. Its result selects which
        // client configuration OkHttpFactory returns.
        boolean https = url.startsWith("https");
        OkHttpClient.Builder builder = OkHttpFactory.clientBuilder(https);
        OkHttpClient client = builder.build();
        // The request starts from OkHttpFactory's builder, so any headers it sets up from the
        // context apply before the method and URL are added.
        Request.Builder reqBuilder = OkHttpFactory.requestBuilder(helper.context);
        reqBuilder.get();
        reqBuilder.url(url);
        // enqueue is asynchronous, so run() returns before the response arrives and the thread
        // that ran it ends.
        client.newCall(reqBuilder.build()).enqueue(new GetCallback(this));
    }
}
