package com.priterel.carpoold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.priterel.carpoold.SOCKET.SocketManager;
import com.priterel.carpoold.SOCKET.SocketManager_02;
import com.priterel.carpoold.services.CarPoolDataManager;
import com.priterel.carpoold.web.LodingDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Runs the app under Robolectric against the stub server, as its user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        CarPoolDataManager.setManager(null);
        DriverCurrentActivity.isDial = false;
        // The socket managers outlive a test's screens; what they still report goes nowhere.
        SocketManager.getInstance(app).set_handler(new Handler(Looper.getMainLooper()));
        SocketManager_02.getInstance(app).set_handler(new Handler(Looper.getMainLooper()));
        shadowOf(app).grantPermissions(IntroActivity.MANDATORY_PERMISSIONS);
    }

    @After
    public void signOut() {
        WXAPIFactory.signIn(null);
        EMClient.getInstance().logout(true, new EMCallBack() {
            public void onSuccess() {}
            public void onError(int code, String error) {}
            public void onProgress(int progress, String status) {}
        });
    }

    /** Lets the main looper run, and background work finish, until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    private static final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<>();

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Ends the screens a test opened, as the host does when the app leaves them. */
    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (Throwable alreadyGone) {
                // a screen that finished itself
            }
        }
        screens.clear();
    }

    /** Covers the screen and shows it again, as the dialer or the home key and the way back do. */
    protected static void coverAndReturn(Activity screen) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() != screen) continue;
            controller.pause().stop();
            shadowOf(Looper.getMainLooper()).idle();
            controller.restart().resume();
        }
    }

    /** Starts the activity that the given one asked for, and stops the one it covers, as the host would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + ", got " + intent, intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        ActivityController<?> covered = null;
        for (ActivityController<?> screen : screens) if (screen.get() == from) covered = screen;
        if (covered != null && !from.isFinishing()) covered.pause();
        T next = start(type, intent);
        if (covered != null && !from.isFinishing()) covered.stop();
        return next;
    }

    protected static Intent nextStarted(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("an activity to start", new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Launches the app as its launcher would and answers its permission request with the results. */
    protected IntroActivity launch(int... results) {
        IntroActivity intro = start(IntroActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent asked = shadowOf(intro).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        intro.onRequestPermissionsResult(100, asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES), results);
        return intro;
    }

    /** Runs the services that the app started, as the host would. */
    @SuppressWarnings("unchecked")
    protected void runStartedServices() throws Exception {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** The newest dialog on screen, the loading spinner aside. */
    protected static Dialog shownDialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof LodingDialog)) return shown.get(i);
        }
        return null;
    }

    /** Waits for the app's web requests to be answered (their loading spinner gone). */
    protected static void settle() throws Exception {
        waitFor("the web requests", new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof LodingDialog && d.isShowing()) return false;
                return true;
            }
        });
    }

    /** A row of the home list, laid out as on screen. */
    protected static android.view.View homeRow(DriverMainActivity home, int position) {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) home.findViewById(R.id.recyclerview);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for a dialog to show the message (any message for 0). */
    protected void waitForDialog(final int message) throws Exception {
        waitFor("a dialog", new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = shownDialog();
                return dialog != null && (message == 0 || text(dialog, R.id.tv_msg).equals(app.getString(message)));
            }
        });
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** A request to the stub server, as another party (the passenger side, or a setup step). */
    protected static JSONObject post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL("http://carpool.example/app2" + path).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = conn.getInputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new JSONObject(out.toString("UTF-8"));
    }

    /** Logs in through LoginActivity and opens the home screen it asks for. */
    protected DriverMainActivity home(String phone, String password) throws Exception {
        LoginActivity login = LoginTest.openLogin(new Intent());
        LoginTest.typeAndLogin(login, phone, password);
        final DriverMainActivity home = start(DriverMainActivity.class, nextStarted(login));
        waitFor("the home list", new Callable<Boolean>() {
            public Boolean call() {
                return ((android.support.v7.widget.RecyclerView) home.findViewById(R.id.recyclerview)).getAdapter().getItemCount() > 0;
            }
        });
        return home;
    }

    /** Logs a driver in on the server directly and answers the login token. */
    protected static String ltk(String phone, String password) throws Exception {
        return post("/proc/account/driver/login.php", "uid", phone, "upw", password).getString("ltk");
    }

    /** A trip published on the server directly; answers its idx_call. */
    protected static String publish(String ltk, String starts, String destinations, String trandate) throws Exception {
        return post("/proc/driver/publish.php", "ltk", ltk, "starts", starts, "destinations", destinations, "sit", "4",
                "trandate", trandate, "road", "0", "remark", "").getString("idx_call");
    }

    protected static String inHours(double hours) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:00", java.util.Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() + (long) (hours * 3600000)));
    }

    String idx;

    /** A driver with a trip that leaves in 10 minutes, and its passengers' boardings ("name:people"). */
    protected String trip(String phone, int seats, String... passengers) throws Exception {
        newDriver(phone, "secret");
        idx = post("/proc/driver/publish.php", "ltk", ltk(phone, "secret"), "starts", "101", "destinations", "201",
                "sit", String.valueOf(seats), "trandate", inHours(1.0 / 6), "road", "0", "remark", "").getString("idx_call");
        for (int i = 0; i < passengers.length; i++) board(passengers[i], phone.substring(0, 9) + (10 + i));
        return phone;
    }

    /** A passenger books a seat on the trip: answers idx_boarding and the passenger's id. */
    protected String[] board(String passenger, String phone) throws Exception {
        String[] p = passenger.split(":");
        org.json.JSONObject r = post("/stub/boarding", "idx_call", idx, "name", p[0], "phone", phone, "gender", "2",
                "people", p[1], "start", "101", "destination", "201", "pay", "30", "bonus", "5", "tax", "0.1", "remark", "");
        return new String[]{r.getString("idx_boarding"), r.getString("id")};
    }

    /** From the home screen's ongoing row, as the driver opens it. */
    protected DriverCurrentActivity open(String phone) throws Exception {
        DriverMainActivity home = home(phone, "secret");
        shadowOf(home).clearNextStartedActivities();
        homeRow(home, 1).performClick();
        DriverCurrentActivity current = follow(home, DriverCurrentActivity.class);
        settle();
        return current;
    }

    /** The list row of the nth passenger (the header is row 0). */
    protected static android.view.View row(DriverCurrentActivity current, int n) {
        android.widget.ListView list = (android.widget.ListView) current.findViewById(R.id.list);
        return list.getAdapter().getView(n + 1, null, list);
    }

    /** A GPS fix from the device, after the app asked for updates as its start does. */
    protected void gpsFix(double lat, double lon) {
        LocationApplication.getInstance().getLocation();
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A driver account made on the server directly, for jobs that begin after registration. */
    protected static String newDriver(String phone, String password) throws Exception {
        post("/proc/account/driver/regist.php", "uid", phone, "upw", password, "name", "王师傅", "car_numb", "京A12345",
                "car_color", "白色", "car_type", "大众", "gender", "1", "recommender", "");
        return phone;
    }
}
