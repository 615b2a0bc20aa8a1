/*
 * Startup screen. onCreate finishes the activity if this app already has a task with more than one
 * activity, then clears notification 1 and requests permissions (Android M and later) or starts at
 * once. startTheApp sets up the push service and schedules either startRunnable or, when no refid
 * is stored, a timed dialog. A push id arriving through onGetid can start early. startRunnable
 * asks the server for an advertisement; OnWebReturn then opens AdvertiseActivity or LoginActivity
 * and finishes.
 */
package com.priterel.carpoold;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.priterel.carpoold.dialog.CarPoolDialog;
import com.priterel.carpoold.services.CarPoolDataManager;
import com.priterel.carpoold.services.CarPoolPushService;
import com.priterel.carpoold.services.OpenPushService;
import com.priterel.carpoold.services.PushListener;
import com.priterel.carpoold.web.ProcAdvertise;
import com.priterel.carpoold.web.WEBDefine;
import com.priterel.carpoold.web.WebProc;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class IntroActivity extends AppCompatActivity implements PushListener, WebProc.OnResultListener {

    public static final String TAG = "CarpoolD";
    /**
     * All six are requested, but onRequestPermissionsResult requires only the first four (both
     * location, phone state, storage) before starting.
     */
    public static final String[] MANDATORY_PERMISSIONS = new String[]{
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.RECORD_AUDIO",
            "android.permission.WAKE_LOCK",
    };
    Handler handler = new Handler();

    /**
     * Removes both pending callbacks so this runs at most once per schedule and the no-id dialog
     * cannot follow it. It empties the app's external Pictures folder, detaches the push listener
     * and requests a location fix. The advertisement request is sent last.
     */
    Runnable startRunnable = new Runnable() {
        @Override
        public void run() {

            handler.removeCallbacks(noDialogRunnable);
            handler.removeCallbacks(startRunnable);

            // Only the folder's direct entries are deleted; listFiles returns null when the folder
            // is missing, which the null check covers.
            File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/");

            File[] files = dir.listFiles();

            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }

            // After start the listener is cleared, so later push ids do not start this flow again.
            CarPoolPushService.setPushListener(null);
            LocationApplication.getInstance().getLocation();
            setAdvertise();
        }
    };

    /**
     * True once start is scheduled or done; onGetid acts only while it is false.
     */
    private boolean isNotCheck;
    CarPoolDialog dialog;

    /**
     * Runs 10 s after start when no refid was stored and no push id came. The dialog cannot be
     * cancelled, and its negative button stops the push service and closes the app.
     */
    Runnable noDialogRunnable = new Runnable() {
        @Override
        public void run() {
            dialog = new CarPoolDialog(IntroActivity.this);
            dialog.setType(CarPoolDialog.NO_SET);
            dialog.setCancelable(false);
            dialog.setNagativeButton(new  DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    PushManager.getInstance().stopService(IntroActivity.this);
                    finish();
                }
            });

            dialog.show();
        }
    };

    /**
     * mWebProc is set in initWeb at the end of onCreate; startRunnable only reaches this method
     * through the handler, so it runs after onCreate has returned.
     */
    public void setAdvertise() {

        String webUrl = WEBDefine.URL + "/proc/advertise";
        HashMap<String, String> params = mProcAdvertise.GetParm();
        mWebProc.setURL(webUrl);
        mWebProc.SendWeb("advertise", params, "");

    }

    private WebProc mWebProc;
    private ProcAdvertise mProcAdvertise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // Must run before the rest of onCreate so that a duplicate launch finishes early, though
        // the remaining calls still execute.
        multiPlayOff();
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission(MANDATORY_PERMISSIONS);
        } else {
            startTheApp();
        }

        initWeb();
    }

    private void initWeb() {
        mWebProc = new WebProc(this, this, false);
        mProcAdvertise = new ProcAdvertise();
    }

    private void regToWx() {

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";

        IWXAPI msgApiWX = WXAPIFactory.createWXAPI(this,
                "YOUR_WX_APP_ID", true);
        msgApiWX.sendReq(req);

    }

    /**
     * Checks every running task whose top activity belongs to this package and finishes this
     * activity if such a task already holds more than one activity.
     */
    private void multiPlayOff() {
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> recentTaskInfos = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo taskInfo : recentTaskInfos) {
            System.out.println("taskInfo.numActivities"
                    + taskInfo.numActivities + " "
                    + taskInfo.topActivity.getPackageName());
            if (taskInfo.topActivity.getPackageName().equals(getPackageName())) {
                if (taskInfo.numActivities > 1) {
                    finish();
                }
            }
        }
    }


    /**
     * Registers this activity as push listener and starts the push SDK with OpenPushService and
     * CarPoolPushService. A stored refid starts the app after 2000 ms. Without one, it waits up to
     * 10000 ms for onGetid before showing the no-id dialog.
     */
    public void startTheApp() {

        CarPoolPushService.setPushListener(this);
        PushManager.getInstance().initialize(getApplicationContext(), OpenPushService.class);
        PushManager.getInstance().registerPushIntentService(getApplicationContext(),
                CarPoolPushService.class);

        if (!CarPoolDataManager.getRefid(this).equals("")) {
            handler.postDelayed(startRunnable, 2000);
            isNotCheck = true;
        } else {
            handler.postDelayed(noDialogRunnable, 10000);
            isNotCheck = false;
        }
    }

    private final int MY_PERMISSION_REQUEST_STORAGE = 100;

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermission(String[] permissions) {
        requestPermissions(permissions, MY_PERMISSION_REQUEST_STORAGE);
    }

    TextView tv_ver;

    /**
     * denied makes the permission dialog appear once per result; started makes the start check run
     * once.
     */
    boolean denied = false;
    boolean started = false;

    /**
     * Results come in the same order as MANDATORY_PERMISSIONS. The start check runs at most once,
     * on the first granted entry in the array. Any denied entry shows the permission dialog once.
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {

        switch (permsRequestCode) {

            case MY_PERMISSION_REQUEST_STORAGE: {

                for (int i = 0, len = permissions.length; i < len; i++) {

                    String permission = permissions[i];

                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // Permission Granted

                        if (!started) {

                            // Indexes 0 to 3 are the two location permissions, phone state and
                            // storage; audio and wake lock are not checked here.
                            if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                                    grantResults[2] == PackageManager.PERMISSION_GRANTED &&
                                    grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                                tv_ver = (TextView) findViewById(R.id.tv_ver);

                                PackageInfo packageInfo = null;
                                try {
                                    packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                    tv_ver.setText("Ver " + packageInfo.versionName + "D");

                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }

                                startTheApp();
                            }


                            if (tv_ver != null) {
                                tv_ver.setVisibility(View.GONE);
                            }

                            started = true;

                        }

                        Log.i(TAG, "Permission[" + permission + "] = PERMISSION_GRANTED");


                    } else {

                        //if user clicked(DENY button) and also if user clicked(never show me or always deny )
                        Log.i(TAG, "permission[" + permission + "] always deny");

                        if (!denied) {

                            final CarPoolDialog dialog = new CarPoolDialog(this);
                            dialog.setType(CarPoolDialog.PERMISSIONPLEASE);
                            dialog.setPositiveButton(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    // The positive button opens the system app-management settings
                                    // and closes this screen, so the user must launch the app
                                    // again after granting.
                                    Intent setting = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    startActivity(setting);
                                    finish();
                                }
                            });

                            dialog.setNagativeButton(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            });

                            dialog.show();

                        }

                        denied = true;

                    }

                }
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending runnables are removed so that neither the start flow nor the no-id dialog runs
        // after the activity is gone.
        handler.removeCallbacks(startRunnable);
        handler.removeCallbacks(noDialogRunnable);
        // A push id that arrives later no longer reaches this screen.
        CarPoolPushService.setPushListener(null);
    }

    /**
     * A push id that arrives online before start was scheduled dismisses any no-id dialog and runs
     * startRunnable at once instead of waiting. The pending dialog runnable is cancelled too.
     * isNotCheck is set first, so later calls do nothing.
     */
    @Override
    public void onGetid(boolean isOnLine) {
        if (isOnLine) {
            if (!isNotCheck) {
                isNotCheck = true;
                if (dialog != null) {
                    dialog.dismiss();
                }
                handler.removeCallbacks(startRunnable);
                handler.post(startRunnable);
                handler.removeCallbacks(noDialogRunnable);
            }
        }
    }

    /**
     * A parsed advertisement whose idx differs from the stored one is shown through move. An idx
     * equal to the stored one, or a failed parse, goes straight to LoginActivity; every path
     * finishes this screen.
     */
    @Override
    public void OnWebReturn(String tag, String xmlData, boolean isNext, String ver) {
        if ("advertise" == tag) {
            if (mProcAdvertise.Parsing(xmlData)) {
                if (mProcAdvertise.idx != CarPoolDataManager.getPrefAdvertise(this)) {
                    move(mProcAdvertise.idx, mProcAdvertise.fPath);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Passes the advertisement's idx and file path to AdvertiseActivity and finishes this screen,
     * so back does not return to it.
     */
    private void move(int idx, String fPath) {
        Intent intent = new Intent(this, AdvertiseActivity.class);
        intent.putExtra("idx", idx);
        intent.putExtra("fPath", fPath);
        startActivity(intent);
        finish();
    }

    @Override
    public void OnWebReturnInBackground(String tag, String xmlData) {

    }
}
