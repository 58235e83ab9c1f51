/*
 * OkHttp callback for GET requests. It sends transport failures to HttpHelper.sendTimeout and
 * responses to HttpHelper.deliverParsedResponse, using the handler and callback held by its task.
 */
package app.util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class GetCallback implements Callback{
    public final GetRequestTask task;

    public GetCallback(GetRequestTask task){
        this.task = task;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Every IOException, not only a timeout, is reported as the same timeout result.
        HttpHelper.sendTimeout(task.handler, task.callback);
    }
    @Override
    public void onResponse(Call call, Response response) {
        HttpHelper.deliverParsedResponse(task.helper.context, task.handler, task.callback, response);
    }
}
