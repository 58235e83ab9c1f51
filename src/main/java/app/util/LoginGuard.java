/*
 * Checks the login state and opens the login screen. A user counts as logged in only when a stored
 * token is non-blank and ChatClient reports an earlier login.
 */
package app.util;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.chat.ChatClient;
import com.zennevel.mall.setting.activity.LoginActivity;

public class LoginGuard {

    public static boolean isLoggedIn(Context context){
        if (context == null){
            return false;
        }
        // A null context returns false before any token lookup. A token alone is not enough; the
        // ChatClient check must also pass.
        String token = DialogUtil.getToken(context);
        if (CollectionUtil.isNotBlank(token)){
            if (ChatClient.getInstance().isLoggedInBefore()){
                return true;
            }
        }
        return false;
    }

    public static void requireLogin(Context context) {
        startLoginActivity(context);
    }

    public static void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-Activity context start the login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
