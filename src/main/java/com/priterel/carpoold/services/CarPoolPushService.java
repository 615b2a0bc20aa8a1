/*
 * Saves the push client id in two places, CarPoolDataManager's context-based store and its
 * singleton, then calls the registered PushListener on the main thread.
 */
package com.priterel.carpoold.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.GTIntentService;

/** Receives the push client id: stores it and tells the waiting screen, on the main thread. */
public class CarPoolPushService extends GTIntentService {
    /**
     * Static, so only one listener is held; setting another replaces it, and setting null stops
     * notifications.
     */
    private static PushListener pushListener;

    public static void setPushListener(PushListener listener) {
        pushListener = listener;
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        CarPoolDataManager.setRefid(context, clientid);
        CarPoolDataManager.getIntance().setClientid(clientid);
        // Posting to the main looper lets the listener touch views. The listener is read when the
        // Runnable runs, so one set in between still gets the call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The shown code always reports true, so onGetid never sees false from here.
                if (pushListener != null) pushListener.onGetid(true);
            }
        });
    }
}
