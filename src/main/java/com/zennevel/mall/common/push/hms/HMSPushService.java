/*
 * Handles new push tokens from the Huawei push service. Each token is saved through TokenStore
 * first. It is then passed to PushHelper under the HUAWEI or HONOR name, chosen by looking up the
 * upper-cased device brand.
 */
package com.zennevel.mall.common.push.hms;

import android.os.Build;

import app.core.base.common.push.hms.TokenStore;
import app.util.PushHelper;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.zennevel.mall.enums.MobileDevices;

public final class HMSPushService extends HmsMessageService {

    @Override
    public void onMessageReceived(RemoteMessage message) {

    }

    @Override
    public void onNewToken(String token) {
        TokenStore.save(getApplicationContext(), token);

        // The brand is upper-cased before the lookup. Only the HUAWEI and HONOR cases register the
        // token with PushHelper, and the token has already been saved above in every case.
        MobileDevices device = MobileDevices.getInstance(Build.BRAND.toUpperCase());
        switch (device) {
            case HUAWEI:
                PushHelper.initPushToken(getApplicationContext(), token, MobileDevices.HUAWEI.name());
                break;
            case HONOR:
                PushHelper.initPushToken(getApplicationContext(), token, MobileDevices.HONOR.name());
                break;
        }
    }
}
