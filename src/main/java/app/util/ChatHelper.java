/*
 * Opens the customer-service chat screen. openChat checks the login state first and otherwise
 * starts the intent that createChatIntent builds. That intent carries the service IM id and, when
 * one is given, the product.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennevel.mall.entity.EMExtraMessage;
import com.zennevel.mall.entity.JSONObject;
import com.zennevel.mall.mall.activity.EMChatActivity;

/**
 * 打开在线客服。
 */
public class ChatHelper {

    /** 客服的 IM 号 */
    private static final String SERVICE_IM_ID = "YOUR_KEFU_IM_ID";

    /** 未登录先去登录；有商品时把商品信息一起发给客服 */
    public static void openChat(Context context, JSONObject product) {
        if (!LoginGuard.isLoggedIn(context)) {
            // Returns after redirecting to login, so the chat does not open by itself after the
            // user logs in.
            LoginGuard.requireLogin(context);
            return;
        }
        context.startActivity(createChatIntent(context, product));
    }

    public static Intent createChatIntent(Context context, JSONObject product) {
        Intent intent = new Intent(context, EMChatActivity.class);
        intent.putExtra("extra_service_im_number", SERVICE_IM_ID);
        if (product != null) {
            // The extra's key is EMExtraMessage's class name, so the receiving screen must read it
            // with that same key.
            intent.putExtra(EMExtraMessage.class.getName(), new EMExtraMessage(product, EMExtraMessage.Type.Product));
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity, such as the
            // application, requires FLAG_ACTIVITY_NEW_TASK, or startActivity fails.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
