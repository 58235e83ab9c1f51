// Stand-in for the Huawei push SDK (HMS Push Kit), written for this app; not the vendor's code.
// Only the members the app calls; nothing is ever delivered.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
