/*
 * Callback that receives a latitude and longitude as two doubles.
 */
package com.priterel.carpoold;

public interface GpsChangeListener {
    void onGpsChanged(double lat, double lng);
}
