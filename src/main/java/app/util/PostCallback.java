/*
 * OkHttp callback for POST requests. It sends failures to HttpHelper.sendTimeout and responses to
 * HttpHelper.deliverParsedResponse, using the fields of its PostRequestTask.
 */
package app.util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PostCallback implements Callback{
    public final PostRequestTask task;

    public PostCallback(PostRequestTask task){
        this.task = task;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Every IOException is reported as the same timeout response, whatever its cause.
        HttpHelper.sendTimeout(task.handler, task.callback);
    }
    @Override
    public void onResponse(Call call, Response response) {
        HttpHelper.deliverParsedResponse(task.helper.context, task.handler, task.callback, response);
    }
}
