/*
 * Runnable that builds and enqueues an OkHttp POST. It uses a multipart body when
 * HttpHelper.hasFile finds a file parameter, and a URL-encoded form otherwise. Either way the body
 * comes from the parameter map, and a PostCallback delivers the result through HttpHelper.
 */
package app.util;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequestTask implements Runnable{
    public final HttpHelper helper;
    public final String url;
    public final Map<String, Object> params;
    public final HttpHelper.HttpHandler handler;
    public final HttpHelper.HttpCallback callback;

    public PostRequestTask(HttpHelper helper, String url, Map<String, Object> params, HttpHelper.HttpHandler handler, HttpHelper.HttpCallback callback){
        this.helper = helper;
        this.url = url;
        this.params = params;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean https = url.startsWith("https");
        OkHttpClient.Builder builder = OkHttpFactory.clientBuilder(https);
        OkHttpClient client = builder.build();
        Request.Builder reqBuilder = OkHttpFactory.requestBuilder(helper.context);
        // hasFile is true only for a non-empty map, so the multipart branch can read params
        // without a null check.
        if (helper.hasFile(params)){
            reqBuilder.addHeader("Content-type", "multipart/form-data");
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            Set<String> keys = params.keySet();
            for (String key:keys){
                Object value = params.get(key);
                if (value == null){
                    continue;
                }else if (value instanceof File){
                    File file = (File)value;
                    // Each file is sent as a part named by its key, with the file's own name and a
                    // multipart/form-data media type.
                    multipartBuilder.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
                    continue;
                } else if (value instanceof List){
                    List list = (List)value;
                    // Every list element becomes its own part under the same key. For example,
                    // {"img": [a.jpg, b.jpg], "id": 5} gives two file parts named "img" and a text
                    // part id=5. Null elements are skipped.
                    for (Object obj:list){
                        if (obj == null) continue;
                        if (obj instanceof File){
                            File file = (File)obj;
                            multipartBuilder.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
                        } else {
                            multipartBuilder.addFormDataPart(key, obj.toString());
                        }
                    }
                    continue;
                }
                multipartBuilder.addFormDataPart(key, value.toString());
            }
            reqBuilder.post(multipartBuilder.build());
        } else {
            // In form mode, null values are skipped and a null or empty map sends an empty form. A
            // List value is sent as the single string its toString() returns.
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (CollectionUtil.isNotEmpty(params)){
                Set<String> keys = params.keySet();
                for (String key:keys){
                    Object value = params.get(key);
                    if (value != null){
                        formBuilder.add(key, value.toString());
                    }
                }
            }
            reqBuilder.post(formBuilder.build());
        }
        // The URL is set last, after the body, and the scheme test above picks the client
        // configuration.
        reqBuilder.url(url);
        client.newCall(reqBuilder.build()).enqueue(new PostCallback(this));
    }
}
