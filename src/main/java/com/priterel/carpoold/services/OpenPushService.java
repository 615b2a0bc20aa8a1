package com.priterel.carpoold.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The app's own push service, which PushManager.initialize is given. */
public class OpenPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
