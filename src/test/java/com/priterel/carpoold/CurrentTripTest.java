/*
 * Drives the driver's current-trip screen against the stub server. Each test sets up a trip and
 * its passengers with server calls, opens the screen from the home list, and then checks the
 * passenger rows, the header buttons and the dialogs they raise. Row 0 of the list is the header,
 * so passenger n sits at adapter position n + 1, and passengers() subtracts that header. Waits go
 * through settle() or waitFor(), because the screen's requests are answered on background threads
 * and only show up after the main looper runs.
 */
package com.priterel.carpoold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.priterel.carpoold.items.DriverPositem;
import com.priterel.carpoold.services.CarPoolDataManager;
import com.priterel.carpoold.services.Gps;
import com.priterel.carpoold.services.PositionUtil;
import com.priterel.carpoold.web.WEBDefine;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class CurrentTripTest extends AppTest {
    private static String state(DriverCurrentActivity current, int n) {
        return ((TextView) row(current, n).findViewById(R.id.tv_state)).getText().toString();
    }

    private static int passengers(DriverCurrentActivity current) {
        return ((ListView) current.findViewById(R.id.list)).getAdapter().getCount() - 1;
    }

    /** Scrolls the list to its end and lets it stop there. */
    private static void scrollToEnd(DriverCurrentActivity current) throws Exception {
        ListView list = (ListView) current.findViewById(R.id.list);
        // ListView keeps its scroll listener private, so it is read by reflection and fed the
        // events that a real scroll would deliver.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        int total = list.getAdapter().getCount();
        // Reports the last five rows as visible: with 11 rows, the first visible row is 6. settle
        // then waits for the page request this may start.
        listener.onScroll(list, Math.max(0, total - 5), 5, total);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    @Test
    public void thePassengersAreListedPageByPageAndANewRequestOffersAReload() throws Exception {
        String[] many = new String[25];
        for (int i = 0; i < many.length; i++) many[i] = "乘客" + i + ":1";
        // trip() gives the 25 passengers phones 13500000010 through 13500000034, with one seat
        // each on a four-seat trip.
        String phone = trip("13500000001", 4, many);
        // A 26th passenger is booked and marked as boarded at once; the flag the server returns is
        // checked at the end.
        String taken = post("/stub/board", "idx_boarding", board("上车者:1", "15500000001")[0]).getString("flag");
        DriverCurrentActivity current = open(phone);
        // The 26 passengers come in as 10 on opening, 20 after the first scroll and 26 after the
        // second.
        assertEquals(10, passengers(current));
        assertEquals(app.getString(R.string.ready_customer), state(current, 0));
        // board() books every passenger with pay 30 and bonus 5, and the row shows 35.0.
        assertEquals("35.0", ((TextView) row(current, 0).findViewById(R.id.tv_won)).getText().toString());
        scrollToEnd(current);
        assertEquals(20, passengers(current));
        scrollToEnd(current);
        assertEquals(26, passengers(current));
        // The boarded passenger is listed last, after the 25 who are still waiting.
        assertEquals(app.getString(R.string.get_in), state(current, 25));

        // The test holds on to the header view itself, so the wait can watch its reload button
        // appear once the app learns of the new booking.
        final View reload = ((ListView) current.findViewById(R.id.list)).getAdapter().getView(0, null, null).findViewById(R.id.btn_reload);
        board("新乘客:1", "15500000002");
        waitFor("the reload button", new Callable<Boolean>() {
            public Boolean call() {
                return reload.getVisibility() == View.VISIBLE;
            }
        });
        reload.performClick();
        settle();
        // Reloading starts again from the first page of ten.
        assertEquals(10, passengers(current));
        assertEquals("true", taken);
    }

    @Test
    public void takingAPassengerAcceptsTheRowUnlessTheSeatsAreTaken() throws Exception {
        // Two bookings, for 3 and for 2 people, on four seats: the first fits, and the second
        // would make five.
        DriverCurrentActivity current = open(trip("13500000002", 4, "甲:3", "乙:2"));
        row(current, 0).findViewById(R.id.btn_get).performClick();
        // The confirm dialog shows the booking's start point before the driver accepts.
        assertEquals("燕郊. 燕郊东贸", text(shownDialog(), R.id.tv_start));
        shownDialog().findViewById(R.id.btn_ok).performClick();
        settle();
        assertEquals(app.getString(R.string.accom_ok2), state(current, 0));
        assertEquals(View.GONE, row(current, 0).findViewById(R.id.btn_get).getVisibility());
        row(current, 1).findViewById(R.id.btn_get).performClick();
        shownDialog().findViewById(R.id.btn_ok).performClick();
        // 3 seats taken plus 2 asked exceed the 4 seats, so the app refuses with no_sit and the
        // row stays waiting.
        waitForDialog(R.string.no_sit);
        assertEquals(app.getString(R.string.ready_customer), state(current, 1));
    }

    @Test
    public void callingAPassengerOpensTheDialer() throws Exception {
        DriverCurrentActivity current = open(trip("13500000003", 4, "丙:1"));
        row(current, 0).findViewById(R.id.btn_call).performClick();
        Intent dial = shadowOf(current).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The first passenger's phone comes from trip(): the driver's first nine digits followed
        // by 10.
        assertEquals("tel:135000000" + "10", dial.getData().toString());
    }

    /**
     * Presses the screen's cancel button and waits for a confirm dialog with the given message.
     */
    private void cancelShows(DriverCurrentActivity current, int message) throws Exception {
        current.findViewById(R.id.btn_cancel).performClick();
        waitForDialog(message);
    }

    @Test
    public void cancellingAsksAccordingToTheRidersAndReturnsHome() throws Exception {
        DriverCurrentActivity current = open(trip("13500000004", 4, "丁:1"));
        // The only passenger is booked but not picked up, so the first message applies; the
        // dialog's cancel button keeps the trip.
        cancelShows(current, R.string.cust_0_message);
        shownDialog().findViewById(R.id.btn_cancel).performClick();

        // Picks the passenger up on the server as the driver, using the booking the screen loaded,
        // then reopens the screen to get the second message.
        post("/proc/driver/pickup.php", "ltk", CarPoolDataManager.getLtk(app), "idx_call", idx, "idx_boarding",
                CarPoolDataManager.getIntance().getAlCustmer().get(0).getIdx_boarding());
        current = open("13500000004");
        cancelShows(current, R.string.cust_1_message);
        shownDialog().findViewById(R.id.btn_cancel).performClick();

        // Once the passenger has boarded, the third message applies, and OK really cancels the
        // trip.
        post("/stub/board", "idx_boarding", CarPoolDataManager.getIntance().getAlCustmer().get(0).getIdx_boarding());
        current = open("13500000004");
        assertEquals(View.VISIBLE, current.findViewById(R.id.btn_cancel).getVisibility());
        cancelShows(current, R.string.cust_2_message);
        shownDialog().findViewById(R.id.btn_ok).performClick();
        settle();
        assertEquals(DriverMainActivity.class.getName(), shadowOf(current).getNextStartedActivity().getComponent().getClassName());
        assertTrue(current.isFinishing());
        // After the cancel, the server no longer reports a current trip for this driver.
        assertTrue(post("/proc/driver/", "ltk", CarPoolDataManager.getLtk(app)).isNull("current"));
    }

    @Test
    public void aFullCarOffersNoCancelAlsoAfterAReload() throws Exception {
        // One seat and one boarded passenger make the car full.
        trip("13500000007", 1);
        post("/stub/board", "idx_boarding", board("庚:1", "15500000007")[0]);
        DriverCurrentActivity current = open("13500000007");
        View header = ((ListView) current.findViewById(R.id.list)).getAdapter().getView(0, null, null);
        assertEquals(View.GONE, header.findViewById(R.id.btn_cancel).getVisibility());
        // Cancel must stay hidden after a reload too, not only in the first layout.
        header.findViewById(R.id.btn_reload).performClick();
        settle();
        assertEquals(View.GONE, header.findViewById(R.id.btn_cancel).getVisibility());
    }

    @Test
    public void theTripIsSharedToWeChatAndQQWithItsLink() throws Exception {
        DriverCurrentActivity current = open(trip("13500000005", 4));
        // The shared link is the trip's idx_call appended to the app's share base address.
        String link = WEBDefine.URL2 + idx;
        View header = ((ListView) current.findViewById(R.id.list)).getAdapter().getView(0, null, null);
        header.findViewById(R.id.iv_share).performClick();
        shownDialog().findViewById(R.id.btn_wechat).performClick();
        // The last recorded WeChat request must point at the link and go to a single chat, the
        // session scene.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
        assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        header.findViewById(R.id.iv_share).performClick();
        shownDialog().findViewById(R.id.btn_qq).performClick();
        assertEquals(link, Tencent.sharedToQQ.get(Tencent.sharedToQQ.size() - 1).getString("targetUrl"));

        // When started with isNew set, the screen must offer the share dialog by itself.
        start(DriverCurrentActivity.class, new Intent().putExtra("isNew", true));
        settle();
        assertNotNull(shownDialog().findViewById(R.id.btn_wechat));
    }

    @Test
    public void aGpsFixIsBroadcastAndThePassengersPositionsComeBack() throws Exception {
        String phone = trip("13500000006", 4);
        final String[] passenger = board("己:1", "15500000006");
        // The passenger's position is set on the server and the passenger is picked up, so the
        // broadcast reply carries that position.
        post("/stub/position", "id", passenger[1], "latitude", "39.9155", "longitude", "116.4673");
        post("/proc/driver/pickup.php", "ltk", ltk(phone, "secret"), "idx_call", idx, "idx_boarding", passenger[0]);
        DriverCurrentActivity current = open(phone);
        gpsFix(39.95, 116.80);
        // The app stores the fix in BD-09, reached from WGS-84 through GCJ-02, so the expected
        // values go through the same two conversions.
        Gps gcj = PositionUtil.gps84_To_Gcj02(39.95, 116.80);
        final Gps bd = PositionUtil.gcj02_To_Bd09(gcj.getWgLat(), gcj.getWgLon());
        assertEquals(bd.getWgLat(), LocationApplication.getInstance().latitude, 1e-9);
        assertEquals(bd.getWgLon(), LocationApplication.getInstance().longitude, 1e-9);

        final int driver = Integer.parseInt(CarPoolDataManager.getMyid(app));
        waitFor("the location broadcast", new Callable<Boolean>() {
            public Boolean call() {
                // Each pass moves the main looper's clock on by 5 seconds so the periodic
                // broadcast can fire. The wait ends once the server holds the driver's latitude
                // and the reply has filled in the passenger positions.
                shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
                float[] sent = server.driverPosition(driver);
                return sent != null && Math.abs(sent[0] - bd.getWgLat()) < 1e-4 && !CarPoolDataManager.getIntance().getDriverPositem().isEmpty();
            }
        });
        DriverPositem position = CarPoolDataManager.getIntance().getDriverPositem().get(0);
        assertEquals(Integer.parseInt(passenger[1]), position.getId());
        assertEquals(39.9155f, position.getLatitude(), 1e-4);
        assertEquals(116.4673f, position.getLongitude(), 1e-4);

        // Covering the screen and showing it again must not stop the broadcasts. The new fix, 0.02
        // degrees further north, has to reach the server, and this is checked as more than 0.01
        // above the first latitude.
        coverAndReturn(current);
        gpsFix(39.97, 116.80);
        waitFor("the broadcast after the screen is shown again", new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
                return server.driverPosition(driver)[0] - bd.getWgLat() > 0.01;
            }
        });
    }
}
