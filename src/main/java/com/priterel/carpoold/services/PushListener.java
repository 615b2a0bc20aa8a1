/*
 * Callback that CarPoolPushService calls on the main thread once a push client id arrives.
 */
package com.priterel.carpoold.services;

public interface PushListener {
    void onGetid(boolean isOnLine);
}
