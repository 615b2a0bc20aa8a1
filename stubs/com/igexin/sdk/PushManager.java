// Stand-in for the Getui push SDK's PushManager (a push service, not rebuilt): once initialised and given an intent service,
// it hands that service a client id that it makes once and keeps, as the SDK does after registering; stopService stops it.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private Class<? extends Service> userService;
    private Class<? extends GTIntentService> intentService;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<? extends Service> service) {
        userService = service;
        context.startService(new Intent(context, service));
        deliverClientId(context);
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
        deliverClientId(context);
    }

    public void stopService(Context context) {
        if (userService != null) context.stopService(new Intent(context, userService));
        userService = null;
    }

    private void deliverClientId(Context context) {
        if (userService == null || intentService == null) return;
        SharedPreferences prefs = context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
        String cid = prefs.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", cid).apply();
        }
        context.startService(new Intent(context, intentService).putExtra(GTIntentService.EXTRA_CLIENT_ID, cid));
    }
}
