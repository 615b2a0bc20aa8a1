/*
 * Creates one Baidu LocationClient per instance and sets its high-accuracy option, with
 * coordinates in bd09ll, once in the constructor. Callers then start, stop, and remove listeners
 * on that same client.
 */
package com.priterel.carpoold.services;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/** Wraps the Baidu LocationClient with the app's default option. */
public class LocationService {
    private final LocationClient client;
    private LocationClientOption mOption;

    public LocationService(Context context) {
        client = new LocationClient(context);
        client.setLocOption(getDefaultLocationClientOption());
    }

    public LocationClientOption getDefaultLocationClientOption() {
        // Built lazily and cached, so later calls return the same object; edits made through the
        // returned option change the shared one.
        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // bd09ll is Baidu's BD-09 latitude/longitude, the datum that
            // PositionUtil.gcj02_To_Bd09 produces.
            mOption.setCoorType("bd09ll");
        }
        return mOption;
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
