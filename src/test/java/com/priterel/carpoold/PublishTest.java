/*
 * Tests publishing a trip: from home through the area form and the detail form to the current-trip
 * screen and the trip the server stored. Small helpers drive the dialogs the way a user would.
 * tick finds a row by its visible checkbox text, scroll turns a NumberPicker and fires its
 * listener, and choose opens, ticks and confirms. Results are read back from screen texts, toasts,
 * the server and the data manager.
 */
package com.priterel.carpoold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.priterel.carpoold.services.CarPoolDataManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class PublishTest extends AppTest {
    /** Ticks the row of the open area dialog whose text is given (a group header or an area). */
    private static void tick(String text) {
        ListView list = (ListView) shownDialog().findViewById(R.id.list);
        // Each row is built from the adapter, and both its area checkbox and its group-header
        // checkbox are tried. Only a visible box whose text matches is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            CheckBox box = (CheckBox) row.findViewById(R.id.checkbox);
            CheckBox header = (CheckBox) row.findViewById(R.id.checkbox2);
            for (CheckBox b : new CheckBox[]{box, header}) {
                if (b.getVisibility() == android.view.View.VISIBLE && b.getText().toString().equals(text)) {
                    b.performClick();
                    return;
                }
            }
        }
        // No row matched, so the test fails and names the missing text.
        throw new AssertionError("no area " + text);
    }

    /** Turns a wheel of the open picker dialog to the value, as a finger would. */
    private static void scroll(int picker, int value) {
        NumberPicker wheel = (NumberPicker) shownDialog().findViewById(picker);
        int old = wheel.getValue();
        wheel.setValue(value);
        NumberPicker.OnValueChangeListener listener = shadowOf(wheel).getOnValueChangeListener();
        // NumberPicker.setValue does not notify the change listener. It is called by hand with the
        // old and new value, so the dialog reacts as it would to a scroll.
        if (listener != null) listener.onValueChange(wheel, old, value);
    }

    /** Opens an area dialog from its button, ticks one row and confirms. */
    private static void choose(DeployAreaActivity area, int button, String text) {
        click(area, button);
        tick(text);
        shownDialog().findViewById(R.id.btn_ok).performClick();
    }

    private DeployAreaActivity openForm(DriverMainActivity home, int tile) throws Exception {
        // Clearing started screens lets follow pick up the form this tile opens.
        shadowOf(home).clearNextStartedActivities();
        click(home, tile);
        return follow(home, DeployAreaActivity.class);
    }

    @Test
    public void aDriverPublishesATripAndItIsAnnounced() throws Exception {
        newDriver("13600000001", "secret1");
        DriverMainActivity home = home("13600000001", "secret1");
        DeployAreaActivity area = openForm(home, R.id.layout_start);
        choose(area, R.id.btn_start, "燕郊东");
        // Ticking the group header selects its areas, which the button shows as names joined by a
        // comma.
        assertEquals("燕郊东贸, 燕顺路", text(area, R.id.btn_start));
        choose(area, R.id.btn_destination, "中关村");
        click(area, R.id.road_nat);
        click(area, R.id.btn_sel);
        final DeployDetailActivity detail = follow(area, DeployDetailActivity.class);

        // Tomorrow offers every minute with the hour left as it is; today again offers none that
        // has passed (before minute 45, the current hour stays and its next slot is the first).
        NumberPicker minutes = (NumberPicker) shownDialog().findViewById(R.id.number_picker3);
        // Day index 1 is tomorrow; minute index 0 must stay 0 there, since no minute has passed.
        scroll(R.id.number_picker, 1);
        scroll(R.id.number_picker3, 0);
        assertEquals(0, minutes.getValue());
        scroll(R.id.number_picker, 0);
        scroll(R.id.number_picker3, 0);
        if (java.util.Calendar.getInstance().get(java.util.Calendar.MINUTE) < 45) assertTrue(minutes.getValue() > 0);

        scroll(R.id.number_picker, 1);
        // Hour index 8 and minute index 3 give 08:30, so the minute wheel steps in tens from index
        // 0 when nothing is excluded.
        scroll(R.id.number_picker2, 8);
        scroll(R.id.number_picker3, 3);
        shownDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(app.getString(R.string.day2) + " 08:30", text(detail, R.id.tv_time));
        // Seat wheel index 2 gives 3 seats, so the seat count is the index plus one.
        scroll(R.id.number_picker, 2);
        shownDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("3" + app.getString(R.string.sit), text(detail, R.id.tv_people));
        ((EditText) detail.findViewById(R.id.et_remark)).setText("可带行李");
        click(detail, R.id.btn_ok);
        // Dismissing the dialog that follows the submit with cancel still leads to the published
        // trip.
        shownDialog().findViewById(R.id.btn_cancel).performClick();

        Intent current = nextStarted(detail);
        assertEquals(DriverCurrentActivity.class.getName(), current.getComponent().getClassName());
        assertTrue(current.getBooleanExtra("isNew", false));
        JSONObject trip = post("/proc/driver/", "ltk", CarPoolDataManager.getLtk(app)).getJSONObject("current");
        // The header's two areas and the chosen destination are stored as area codes, joined by
        // commas where there are several.
        assertEquals("101,102", trip.getString("starts"));
        assertEquals("205", trip.getString("destinations"));
        assertEquals(3, trip.getInt("sit"));
        assertTrue(trip.getString("trandate").endsWith(" 08:30:00"));
        // Clicking road_nat is stored as road 1.
        assertEquals(1, trip.getInt("road"));
        assertEquals("可带行李", trip.getString("remark"));
        assertEquals(trip.getString("trandate"), CarPoolDataManager.getIntance().getProcedingDriverItemPrev().getTime());
        // The published trip is counted in the daily count that getNoLimit returns.
        assertEquals(1, CarPoolDataManager.getNoLimit(app));
        final int id = Integer.parseInt(CarPoolDataManager.getMyid(app));
        waitFor("the trip announced on the notification socket", new Callable<Boolean>() {
            public Boolean call() {
                // The trip must reach the notification socket exactly once for this driver.
                return server.connected(id) && server.tripNotices(id) == 1;
            }
        });
    }

    @Test
    public void noAreaOrAPastTimeIsRefusedAndAFourthTripADayIsNotOffered() throws Exception {
        newDriver("13600000002", "secret2");
        DriverMainActivity home = home("13600000002", "secret2");
        DeployAreaActivity area = openForm(home, R.id.layout_arrival);
        click(area, R.id.btn_sel);
        assertEquals(app.getString(R.string.start_no_sel), ShadowToast.getTextOfLatestToast());
        choose(area, R.id.btn_start, "国贸");
        click(area, R.id.btn_sel);
        assertEquals(app.getString(R.string.dest_no_sel), ShadowToast.getTextOfLatestToast());
        choose(area, R.id.btn_destination, "天洋城");
        click(area, R.id.btn_sel);
        DeployDetailActivity detail = follow(area, DeployDetailActivity.class);
        // The two confirms accept the default time and the default seat count.
        shownDialog().findViewById(R.id.btn_ok).performClick();
        shownDialog().findViewById(R.id.btn_ok).performClick();
        // Day -1 at 08:00 puts the chosen time in the past, so submitting is refused with the
        // time_check toast.
        detail.setTime(-1, 8, 0); // the chosen time passes while the form is open
        click(detail, R.id.btn_ok);
        assertEquals(app.getString(R.string.time_check), ShadowToast.getTextOfLatestToast());

        // With the daily count set to three, the publish tile shows day_limit instead of opening
        // the form.
        CarPoolDataManager.setNoLimit(app, 3);
        click(home, R.id.layout_start);
        waitForDialog(R.string.day_limit);
    }
}
