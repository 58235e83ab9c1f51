/*
 * Subclasses the vivo push SDK receiver, overriding the registration id and notification click
 * callbacks with empty bodies.
 */
package com.zennevel.mall.common.push.vivo;

import android.content.Context;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public final class VIVOPushReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onReceiveRegId(Context context, String regId) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {

    }
}
