/*
 * Keeps the session token as a PrefStore entry under TOKEN_KEY and derives an encrypted session id
 * from it with AesUtil. getToken and saveToken both accept a null context, and saving "" clears
 * the token.
 */
package app.util;

import android.content.Context;

/**
 * 保存登录会话的 token（不涉及界面）。
 * saveToken(context, token) 保存，saveToken(context, "") 清除；getToken 读取，没有时为 ""。
 */
public final class DialogUtil {

    /** PrefStore 中保存 token 的文件 */
    public static final String TOKEN_KEY = "login.token.properties";

    /** 与 LoginActivity 相同的 AES key */
    public static final String SESSION_KEY = "REPLACE_ME_KEY16";

    private DialogUtil() {
    }

    public static String getToken(Context context) {
        if (context == null) {
            // With a null context there is nothing to read, so the result is the same as having no
            // token.
            return "";
        }
        return PrefStore.getString(context, TOKEN_KEY);
    }

    /** 保存 token，"" 表示清除 */
    public static void saveToken(Context context, String token) {
        if (context == null) {
            return;
        }
        PrefStore.put(context, TOKEN_KEY, token == null ? "" : token);
    }

    /** 用 iv 加密后的 token（VIP 页面的 sessionId） */
    public static String getSessionId(Context context, String iv) {
        // Different ivs give different text for the same token, so whoever decrypts the id needs
        // the same iv.
        return AesUtil.encrypt(getToken(context), SESSION_KEY, iv);
    }
}
