/*
 * Application-wide hub for location and app state. onCreate sets up crash reporting, the Baidu map
 * SDK, a LocationService, the chat helper and platform GPS updates, and publishes the instance
 * through a static field for getInstance. Platform fixes reach onLocationChanged and setlatlong,
 * which records them, converts them through PositionUtil into latitude/longitude and notifies any
 * GpsChangeListener. onStarting starts a separate Baidu LocationClient whose fixes are only
 * logged, and onBreak tears both Baidu clients down. Lifecycle callbacks keep a static visibility
 * flag readable through isActivityVisible.
 */
package com.priterel.carpoold;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.priterel.carpoold.services.Gps;
import com.priterel.carpoold.services.LocationService;
import com.priterel.carpoold.services.PositionUtil;
import com.priterel.imchat.IMChatHelper;

import java.util.LinkedList;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA handles crash reports in dialog mode, using the string resources named here for the dialog
 * and toast; it only becomes active once ACRA.init runs in onCreate.
 */
@ReportsCrashes(
        formKey = "",
        mailTo = "crash-reports@mail.example",
        mode = ReportingInteractionMode.DIALOG,
        resDialogIcon = android.R.drawable.ic_dialog_info,
        resDialogText = R.string.bug_report_text,
        resDialogTitle = R.string.bug_report_title,
        resToastText = R.string.bug_report_title)

public class LocationApplication extends Application implements LocationListener {
    /**
     * Created lazily by onStarting and nulled by onBreak; onStarting tests it for null to decide
     * whether to build a new client.
     */
    public static LocationClient mClient;
    /**
     * Pairs a platform Location with the wall-clock milliseconds at which setlatlong received it.
     */
    class LocationEntity {
        Location location;
        long time;
    }

    /**
     * Grows by one entry, in arrival order, for every fix handled by setlatlong.
     */
    private LinkedList<LocationEntity> locationList = new LinkedList<>();
    /**
     * Assigned in onCreate and again in onStarting, so getInstance returns null until onCreate has
     * run.
     */
    private static LocationApplication application;
    /**
     * Replaced in onCreate and again in onStarting when mClient is null; onBreak stops it and sets
     * it to null.
     */
    public static LocationService locationService;

    public boolean isChatActivityFromList = false;
    public boolean isChatActivityTop = false;
    public boolean isMapActivityTop = false;

    public String toChatUsername = "";

    public static Boolean Appstate=false;
    /**
     * Static, so it reflects whichever activity was last resumed or paused anywhere in the
     * process: true after a resume, false after a pause.
     */
    private static boolean activityVisible;




    /**
     * Starts true; only setappisfor changes it.
     */
    public Boolean AppisFor=true;
    public static LocationClient getmClient() {
        return mClient;
    }

    public static LocationService getLocationService() {
        return locationService;
    }

    public void setappisfor(boolean b) {
        AppisFor=b;
    }
    public Boolean getAppisFor() {
        return AppisFor;
    }

    /**
     * Unregisters the shared listener and stops both Baidu clients before nulling them, so a later
     * onStarting builds fresh ones; the platform GPS updates requested by getLocation are removed
     * too.
     */
    public void onBreak() {
        if (mClient != null) {
            mClient.unRegisterLocationListener(listener);
            mClient.stop();
        }
        if (locationService != null) {
            locationService.unregisterListener(listener); // 注销掉监听
            locationService.stop(); // 停止定位服务
        }
        locationService = null;
        mClient = null;
        locationManager.removeUpdates(this);
    }

    /**
     * Builds the Baidu client only when mClient is null, taking the LocationService's default
     * options and switching them to high-accuracy mode with bd09ll coordinates.
     */
    public void onStarting() {
        // -----------location config ------------
        if (mClient==null) {
            locationService = new LocationService(getApplicationContext());
            LocationClientOption mOption = locationService.getDefaultLocationClientOption();
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            mOption.setCoorType("bd09ll");
            mClient = new LocationClient(this);
            mClient.setLocOption(mOption);
            mClient.registerLocationListener(listener);
            mClient.start();
            application = this;
            // Only the GPS flag is refreshed on this path; isNetworkEnabled keeps the value from
            // onCreate.
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Getting GPS status
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        // Runs on every call, including when the client already existed.
        locationService.start();
    }

    public static LocationApplication getInstance() {
        return application;
    }
    public Vibrator mVibrator;
    /**
     * ACRA.init comes first so that later failures are reported, and locationManager must be
     * assigned before getLocation uses it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ACRA.init(this);
        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        locationService = new LocationService(getApplicationContext());
        mVibrator =(Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
        SDKInitializer.initialize(getApplicationContext());
        application = this;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Getting GPS status
        isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Registers for GPS updates now; the return value is ignored because fixes arrive later
        // through onLocationChanged.
        getLocation();

        //初始化环信SDK
        IMChatHelper.getInstance().init(this);

        // Only resume and pause are tracked; they drive the static activityVisible flag.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                activityResumed();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activityPaused();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override
            public void onActivityStarted(Activity activity) {}
            @Override
            public void onActivityStopped(Activity activity) {}
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    /**
     * Reuses onBreak to release both Baidu clients and the platform updates.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        onBreak();
    }

    /**
     * Shared by mClient and locationService. It only logs coordinates, and only for the three
     * location-type codes tested, so Baidu fixes never change latitude or longitude.
     */
    BDLocationListener listener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (null != location && (location.getLocType() == 161
                    || location.getLocType() == 66 || location.getLocType() == 61)) {
                Log.e("whichlocation", location.getLatitude() + " " + location.getLongitude());
            }
        }
    };
    public boolean isGPSEnabled;
    public boolean isNetworkEnabled;

    // flag for GPS status
    Boolean canGetLocation;

    /**
     * Last raw platform fix, set by setlatlong; null until the first fix arrives.
     */
    Location location; // location
    /**
     * Holds the second PositionUtil conversion result; it stays 0.0 until the first fix.
     */
    public double latitude; // latitude
    public double longitude; // longitude

    // Declaring a Location Manager
    public LocationManager locationManager;

    /**
     * Returns null without registering when neither fine nor coarse location permission is
     * granted. Otherwise it asks for GPS updates every 1000 ms or 1 m to this listener and returns
     * the last stored fix, which may still be null. Exceptions are printed and swallowed.
     */
    public Location getLocation() {
        try {
            if (ActivityCompat.checkSelfPermission(this,
                    "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this,
                    "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    1000,
                    1,
                    this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

    /**
     * Only one listener is held; a second call replaces the first.
     */
    public void setGpsChangeListener(GpsChangeListener gpsChangeListener) {
        this.gpsChangeListener = gpsChangeListener;
    }
    GpsChangeListener gpsChangeListener;
    /**
     * GPS and network fixes are handled identically; fixes from any other provider are dropped.
     */
    @Override
    public void onLocationChanged(Location location) {
         if(location.getProvider().equals(LocationManager.GPS_PROVIDER)){
            setlatlong(location);
        }else if(location.getProvider().equals(LocationManager.NETWORK_PROVIDER)){
                setlatlong(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Passes the raw fix through PositionUtil.gps84_To_Gcj02 and then gcj02_To_Bd09; the second
     * result becomes latitude/longitude, matching the bd09ll type configured for the Baidu client.
     */
    private void setlatlong(Location location) {
        Bundle b=new Bundle();
        this.location = location;
        LocationEntity entity = new LocationEntity();
        entity.location = location;
        entity.time = System.currentTimeMillis();
        locationList.add(entity);
        System.out.println("which gps" + location.getLatitude() + " " + location.getLongitude());
        Gps g = PositionUtil.gps84_To_Gcj02(location.getLatitude(), location.getLongitude());
        System.out.println("which gcj" + g.getWgLat() + " " + g.getWgLon());
        g = PositionUtil.gcj02_To_Bd09(g.getWgLat(), g.getWgLon());
        System.out.println("which bd" + g.getWgLat() + " " + g.getWgLon());
        latitude = g.getWgLat();
        longitude = g.getWgLon();
        // Fires after the fields are updated, so the listener sees the same values in its
        // arguments and in the fields.
        if (gpsChangeListener != null) {
            gpsChangeListener.onGpsChanged(latitude, longitude);
        }
    }

    /**
     * Re-queries the provider on each call so isGPSEnabled stays current; returns false without
     * touching the field when locationManager is unassigned.
     */
    public Boolean getGPSEnabled() {
        if (locationManager != null) {
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } else {
            return false;
        }
        return isGPSEnabled;
    }



    /**
     * Reads the flag that the lifecycle callbacks registered in onCreate keep current.
     */
    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
