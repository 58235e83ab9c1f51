/*
 * Holds the shared network setup that callers combine. clientBuilder returns an OkHttp builder
 * with fixed timeouts and an interceptor that may redirect each request to the api.base server.
 * requestBuilder starts a request carrying the stored token. parseResponse turns the reply into a
 * RestResponse and saves any token the server sends back. The token therefore moves through
 * DialogUtil's storage: parseResponse writes it and requestBuilder reads it.
 */
package app.util;

import android.content.Context;

import com.google.gson.Gson;
import com.zennevel.mall.entity.RestResponse;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求的公共部分：客户端、请求头（会话 token）和返回体解析。
 * 设置了系统属性 api.base 时，发往 203.0.113.x 的请求改发到 api.base（保留路径和参数）。
 */
public final class OkHttpFactory {

    public static final String TOKEN_HEADER = "token";

    private OkHttpFactory() {
    }

    public static OkHttpClient.Builder clientBuilder(boolean https) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);
        // An application interceptor sees each call once, before OkHttp follows redirects, so only
        // the original URL is rewritten and redirect targets are not.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl url = rewrite(request.url());
                // rewrite returns the same instance when nothing changes, so this identity check
                // avoids rebuilding the request.
                if (url != request.url()) {
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            }
        });
        return builder;
    }

    /** 带上已保存的 token */
    public static Request.Builder requestBuilder(Context context) {
        Request.Builder builder = new Request.Builder();
        String token = DialogUtil.getToken(context);
        // An empty stored token adds no header at all, rather than an empty one.
        if (CollectionUtil.isNotEmpty(token)) {
            builder.addHeader(TOKEN_HEADER, token);
        }
        return builder;
    }

    /**
     * 解析返回体 {code, msg, data, extra, totals, timestamp}，data 保留为 JSON 文本。
     * 返回头中有 token 时保存。非 2xx、空或不是 JSON 时返回失败结果。在网络线程上调用。
     */
    public static RestResponse parseResponse(Context context, Response response) {
        try {
            // Read before the body, so a token is saved even when the body is empty or not JSON.
            String token = response.header(TOKEN_HEADER);
            if (CollectionUtil.isNotEmpty(token) && context != null) {
                DialogUtil.saveToken(context, token);
            }
            ResponseBody body = response.body();
            // string() reads the whole body into memory. A broken stream makes it throw, which
            // lands in the catch below.
            String text = body == null ? "" : body.string();
            RestResponse parsed = parseEnvelope(text);
            if (response.isSuccessful()) {
                // A 2xx reply whose body does not parse into an envelope becomes a 500 failure.
                return parsed != null ? parsed : failure(500, "网络异常，请稍后重试");
            }
            // 非 2xx：服务端给了带错误码的返回体时用它的提示
            if (parsed != null && parsed.code != 200 && CollectionUtil.isNotEmpty(parsed.msg)) {
                // Example: a 401 whose body has code 401 and a msg is returned as is. A 502 whose
                // body is not an envelope becomes code 502 with the generic message ending in
                // (502). A body whose code is 200 is never used here.
                return parsed;
            }
            return failure(response.code(), "网络异常，请稍后重试(" + response.code() + ")");
        } catch (Exception e) {
            e.printStackTrace();
            return failure(500, "网络异常，请稍后重试");
        } finally {
            // Closing in finally releases the connection on every path, including the early
            // returns; the response cannot be read afterwards.
            response.close();
        }
    }

    /** api.base 改写（字符串形式），没有设置或不是 203.0.113.x 时原样返回 */
    public static String rewrite(String url) {
        // null passes through as null, and text HttpUrl cannot parse is returned unchanged.
        if (url == null) {
            return null;
        }
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            return url;
        }
        HttpUrl rewritten = rewrite(parsed);
        // When nothing changed, the original string is returned rather than a re-serialized one,
        // so its exact text is kept.
        return rewritten == parsed ? url : rewritten.toString();
    }

    private static HttpUrl rewrite(HttpUrl url) {
        String base = System.getProperty("api.base");
        // Only hosts starting with the fixed prefix are redirected. Any other host, or an unset or
        // blank property, returns the same instance, which callers detect by identity.
        if (base == null || base.trim().isEmpty() || !url.host().startsWith("203.0.113.")) {
            return url;
        }
        HttpUrl baseUrl = HttpUrl.parse(base.trim());
        if (baseUrl == null) {
            return url;
        }
        // Only the scheme, host and port come from api.base, and any path in api.base is ignored.
        // Example: with api.base set to an https URL on port 8443, a matching http request keeps
        // its path and query but goes to that host over https on 8443.
        return url.newBuilder()
                .scheme(baseUrl.scheme())
                .host(baseUrl.host())
                .port(baseUrl.port())
                .build();
    }

    /** data 以字符串形式传输，Gson 直接读入；不是 JSON 对象时返回 null */
    private static RestResponse parseEnvelope(String text) {
        try {
            // Gson returns null for empty text, which the caller treats the same as a failed
            // parse.
            return new Gson().fromJson(text, RestResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static RestResponse failure(int code, String msg) {
        RestResponse response = new RestResponse();
        // Never reports 200, so a failure result cannot be mistaken for success.
        response.code = code == 200 ? 500 : code;
        response.msg = msg;
        // Empty strings rather than null, so callers can read data and extra without null checks.
        response.data = "";
        response.extra = "";
        return response;
    }
}
