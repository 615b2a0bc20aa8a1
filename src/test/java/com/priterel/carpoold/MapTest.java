/*
 * Tests the passenger map screen and the area map, both opened from the current-trip screen. Each
 * test sets up a trip with riders through AppTest helpers and may place a rider's position on the
 * stub server and accept the boarding. It then opens the current-trip screen and a map from one of
 * its rows. Overlay checks go through labels, which writes text overlays as "text@lat,lon" with
 * four decimals so positions compare as strings. The location socket handler and GPS fixes are
 * shared between screens, so the last test closes screens before feeding a new fix.
 */
package com.priterel.carpoold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.priterel.carpoold.SOCKET.SocketManager;
import com.priterel.carpoold.services.CarPoolDataManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class MapTest extends AppTest {
    /**
     * Reaches the BaiduMap behind a screen's MapView; its overlay list holds everything drawn.
     */
    private static BaiduMap map(android.app.Activity screen) {
        return ((MapView) screen.findViewById(R.id.bmapView)).getMap();
    }

    /** The texts on the map with the positions they stand at, as "text@lat,lon". */
    private static List<String> labels(BaiduMap map) {
        List<String> labels = new ArrayList<>();
        for (OverlayOptions o : map.getOverlays()) {
            if (o instanceof TextOptions) {
                // Four decimals hide float noise, so a latitude stored as 39.96 prints as 39.9600.
                labels.add(((TextOptions) o).getText() + "@" + String.format("%.4f,%.4f", o.getPosition().latitude, o.getPosition().longitude));
            }
        }
        return labels;
    }

    /** The driver takes the boarding, so both trip screens ask for its position. */
    private void accept(String phone, String boarding) throws Exception {
        // idx is inherited from AppTest and names the current trip in every request here.
        post("/proc/driver/pickup.php", "ltk", ltk(phone, "secret"), "idx_call", idx, "idx_boarding", boarding);
    }

    private MapActivity openMap(DriverCurrentActivity current, int n) throws Exception {
        row(current, n).findViewById(R.id.layout).performClick();
        MapActivity map = follow(current, MapActivity.class);
        // settle lets the new map screen finish pending requests and replies before any assertion
        // runs.
        settle();
        return map;
    }

    @Test
    public void thePassengersCardAndPositionAreOnTheMap() throws Exception {
        String phone = trip("13400000001", 4);
        String[] rider = board("张女士:2", "15400000001");
        // The rider's position is put on the stub before the pickup, so the map finds it when it
        // asks.
        post("/stub/position", "id", rider[1], "latitude", "39.9600", "longitude", "116.8300");
        accept(phone, rider[0]);
        DriverCurrentActivity current = open(phone);
        // A GPS fix before the map opens gives the my_place label a position.
        gpsFix(39.95, 116.80);
        final MapActivity screen = openMap(current, 0);
        assertNotNull(LocationApplication.getmClient());
        assertEquals("张女士", text(screen, R.id.tv_name));
        assertEquals(app.getString(R.string.gender_small2), text(screen, R.id.tv_gender));
        assertEquals("35.0", text(screen, R.id.tv_won));
        assertEquals(String.format(app.getString(R.string.gamsabi), 5.0), text(screen, R.id.tv_gamsawon));
        assertEquals("2" + app.getString(R.string.people), text(screen, R.id.tv_people));
        assertEquals("燕郊. 燕郊东贸", text(screen, R.id.tv_start));
        // Each poll advances the main looper by five seconds, letting the screen's repeated
        // position request run and its reply be drawn.
        waitFor("the passenger's position", new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
                return labels(map(screen)).contains("张女士@39.9600,116.8300");
            }
        });
        LocationApplication gps = LocationApplication.getInstance();
        assertTrue(labels(map(screen)).contains(app.getString(R.string.my_place) + "@"
                + String.format("%.4f,%.4f", (float) gps.latitude, (float) gps.longitude)));
        assertTrue(text(screen, R.id.tv_dist).endsWith("km") || text(screen, R.id.tv_dist).endsWith("m"));
    }

    @Test
    public void theStateButtonsAcceptArriveRejectCallAndShowTheFare() throws Exception {
        // GPS is allowed as a provider, so the map shows no location-settings dialog, which the
        // assertNull below depends on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
        DriverCurrentActivity current = open(trip("13400000002", 4, "钱先生:1", "孙先生:1"));
        MapActivity screen = openMap(current, 0);
        assertNull(shownDialog());
        // For a fresh rider only the accept button shows; arrive appears and accept hides after
        // the confirm dialog is accepted.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_accom).getVisibility());
        click(screen, R.id.btn_accom);
        shownDialog().findViewById(R.id.btn_ok).performClick();
        settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_arrive).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_accom).getVisibility());
        click(screen, R.id.btn_arrive);
        settle();
        // layout_42 becomes visible once arrival has been recorded.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_42).getVisibility());

        click(screen, R.id.tv_won);
        assertEquals("3.0", text(shownDialog(), R.id.tv_pay_susu));
        assertEquals("32.0", text(shownDialog(), R.id.tv_car_pay));
        shownDialog().dismiss();
        click(screen, R.id.btn_call);
        // The call button starts an intent whose data is a tel: URI for this rider.
        assertEquals("tel:13400000010", shadowOf(screen).getNextStartedActivity().getData().toString());

        // The second rider is accepted and then cancelled. Confirming the cancel closes its map,
        // and the trip's consumer list on the server falls to one rider.
        MapActivity other = openMap(current, 1);
        click(other, R.id.btn_accom);
        shownDialog().findViewById(R.id.btn_ok).performClick();
        settle();
        click(other, R.id.btn_cancel);
        shownDialog().findViewById(R.id.btn_ok).performClick();
        settle();
        assertTrue(other.isFinishing());
        assertEquals(1, post("/proc/driver/consumers.php", "ltk", CarPoolDataManager.getLtk(app), "idx_call", idx, "page", "1")
                .getJSONArray("items").length());
    }

    @Test
    public void withoutAPositionThePickupAreaIsMarkedAndLocationOffAsksForTheSettings() throws Exception {
        // With only the network provider allowed, the screen treats location as off and asks for
        // the settings with gps_content.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "network");
        String phone = trip("13400000003", 4);
        accept(phone, board("李小姐:1", "15400000003")[0]);
        DriverCurrentActivity current = open(phone);
        final MapActivity screen = openMap(current, 0);
        assertEquals(app.getString(R.string.gps_content),
                ((android.widget.TextView) shownDialog().findViewById(android.R.id.message)).getText().toString());
        // This rider has no position on the stub, so the label appears at the pickup area's
        // coordinates.
        waitFor("the pickup area marker", new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
                return labels(map(screen)).contains("李小姐@39.9637,116.8353");
            }
        });
    }

    @Test
    public void theAreaMapMarksEachAreaWithItsWaitingRiders() throws Exception {
        String phone = trip("13400000004", 4);
        accept(phone, board("周先生:2", "15400000004")[0]);
        DriverCurrentActivity current = open(phone);
        ((android.widget.ListView) current.findViewById(R.id.list)).getAdapter().getView(0, null, null)
                .findViewById(R.id.layout_current).performClick();
        MapListActivity areas = follow(current, MapListActivity.class);
        // The screen lays its overlays on each other again; each place shows one marker.
        Map<String, MarkerOptions> shown = new LinkedHashMap<>();
        for (OverlayOptions o : map(areas).getOverlays()) {
            // Keyed by position, putIfAbsent keeps the first marker drawn at each place in drawing
            // order.
            if (o instanceof MarkerOptions) shown.putIfAbsent(o.getPosition().latitude + "," + o.getPosition().longitude, (MarkerOptions) o);
        }
        List<MarkerOptions> markers = new ArrayList<>(shown.values());
        // There are five places: the car, drawn from a resource icon, and then areas drawn as
        // bitmaps. The widths of two area bitmaps differ.
        assertEquals(5, markers.size());
        assertEquals(R.drawable.car, markers.get(0).getIcon().resId);
        MarkerOptions waiting = markers.get(1);
        assertEquals(39.9637, waiting.getPosition().latitude, 1e-4);
        assertTrue(waiting.getIcon().bitmap.getWidth() != markers.get(2).getIcon().bitmap.getWidth());
        // Repeated drawings aside, every text label on the area map is the same.
        assertEquals(1, new HashSet<>(labels(map(areas))).size());
        // A closed area map no longer follows the GPS.
        closeScreens();
        // Location replies go to the next screen from here on; those already queued are drawn first.
        SocketManager.getInstance(app).set_handler(new Handler(Looper.getMainLooper()));
        // Idling drains replies queued before the handler swap. clear then wipes their drawing,
        // and any overlay after the new fix could only come from the closed screen.
        shadowOf(Looper.getMainLooper()).idle();
        map(areas).clear();
        gpsFix(39.96, 116.81);
        // An empty overlay list after the fix shows the closed screen no longer draws.
        assertTrue(map(areas).getOverlays().isEmpty());
    }
}
