/*
 * Saves the push token and brand to preferences whenever a token arrives, and posts both to the
 * server. The upload happens at once when a user is logged in, or later when a caller invokes
 * uploadPushToken. The saved values outlive the call, so a token received before login can still
 * be uploaded afterwards.
 */
package app.util;

import android.content.Context;

import com.zennevel.mall.entity.RestResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送 token：收到时保存，已登录时或登录后上传给商城。
 */
public class PushHelper {

    private static final String TOKEN_KEY = "push.token.properties";
    private static final String BRAND_KEY = "push.brand.properties";

    public static void initPushToken(Context context, String token, String brand) {
        // Both values are saved before the login check, so the token is kept even when nothing is
        // uploaded now.
        PrefStore.put(context, TOKEN_KEY, token);
        PrefStore.put(context, BRAND_KEY, brand);
        if (LoginGuard.isLoggedIn(context)) {
            uploadPushToken(context);
        }
    }

    /** 没有保存的 token 时什么也不做 */
    public static void uploadPushToken(Context context) {
        String token = PrefStore.getString(context, TOKEN_KEY);
        if (!CollectionUtil.isNotEmpty(token)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        // Brand is read back from preferences rather than passed in, so it pairs with whichever
        // token was saved last.
        params.put("brand", PrefStore.getString(context, BRAND_KEY));
        HttpHelper.create(context, false).post("http://203.0.113.10/shop/app/userInfo/pushToken", params, new HttpHelper.HttpCallback() {
            @Override
            public void onResult(RestResponse response) {
            }
        });
    }
}
