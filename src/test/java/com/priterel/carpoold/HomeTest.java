/*
 * Checks what the driver home screen shows and where it sends the driver. Accounts and trips are
 * set up through server requests before home opens. Each test builds its own driver and publishes,
 * boards or cancels trips. It then inspects home list rows, the dialogs that pop up, and the
 * intents home starts.
 */
package com.priterel.carpoold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.priterel.carpoold.services.CarPoolDataManager;

import org.junit.Test;

public class HomeTest extends AppTest {
    /**
     * Returns the shown text of a TextView inside a list row, so RecyclerView rows can be compared
     * as plain strings.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theHomeListShowsTheOngoingTripAndRecentRoutesAndOffersToEndAnOldTrip() throws Exception {
        newDriver("13700000001", "secret1");
        String ltk = ltk("13700000001", "secret1");
        // One trip is thirty hours ahead and one is four hours past. The test expects home to
        // offer ending the past one through the longtime dialog.
        publish(ltk, "201,205", "101", inHours(30));
        publish(ltk, "101,102", "203", inHours(-4));
        DriverMainActivity home = home("13700000001", "secret1");

        // The rows in order are the ongoing header, the ongoing trip, the recent-routes header and
        // one recent route, matching the checks on rows 0 to 3.
        assertEquals(4, ((RecyclerView) home.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(app.getString(R.string.list_ing), text(homeRow(home, 0), R.id.tv_title));
        assertEquals("燕郊. 燕郊东贸, 燕顺路", text(homeRow(home, 1), R.id.tv_start));
        assertEquals(app.getString(R.string.publish_ing), text(homeRow(home, 1), R.id.tv_logo));
        assertEquals(app.getString(R.string.list_fav), text(homeRow(home, 2), R.id.tv_title));
        assertEquals("北京. 国贸, 中关村", text(homeRow(home, 3), R.id.tv_start));

        // Confirming opens the current-trip screen with isFinish set, which is how the old trip
        // gets ended.
        waitForDialog(R.string.longtime);
        shownDialog().findViewById(R.id.btn_ok).performClick();
        Intent current = shadowOf(home).getNextStartedActivity();
        assertEquals(DriverCurrentActivity.class.getName(), current.getComponent().getClassName());
        assertTrue(current.getBooleanExtra("isFinish", false));
    }

    @Test
    public void aNewDriverWithNoGenderIsSentToTheProfileAndTheGuide() throws Exception {
        // This registers directly with an empty gender instead of through newDriver, so the
        // account has no gender.
        post("/proc/account/driver/regist.php", "uid", "13700000002", "upw", "secret2", "name", "赵师傅", "car_numb", "京C1",
                "car_color", "蓝色", "car_type", "本田", "gender", "", "recommender", "");
        DriverMainActivity home = home("13700000002", "secret2");
        // Home starts two screens in this order: the guide first, then the profile form flagged
        // nogender.
        assertEquals(UseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(JoinDriverActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("nogender", false));
    }

    @Test
    public void aLargeBalanceOffersTheWallet() throws Exception {
        newDriver("13700000003", "secret3");
        String idx = publish(ltk("13700000003", "secret3"), "101", "201", inHours(1));
        // A boarding paying 600 is then boarded, building a balance large enough for home to show
        // the money_many dialog.
        String boarding = post("/stub/boarding", "idx_call", idx, "name", "乘客甲", "phone", "15000000003", "gender", "1",
                "people", "1", "start", "101", "destination", "201", "pay", "600", "bonus", "0", "tax", "0.1").getString("idx_boarding");
        post("/stub/board", "idx_boarding", boarding);
        DriverMainActivity home = home("13700000003", "secret3");
        waitForDialog(R.string.money_many);
        // Clearing the queue makes the next started activity the one from the dialog button; the
        // cancel button, not ok, leads to the wallet.
        shadowOf(home).clearNextStartedActivities();
        shownDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals(MoneyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecentRouteOpensThePublishFormFilledFromIt() throws Exception {
        newDriver("13700000004", "secret4");
        String ltk = ltk("13700000004", "secret4");
        // Everything from character 14 on is replaced with 00:00. The route's minute is then zero
        // whatever the current minute is.
        String trandate = inHours(5).substring(0, 14) + "00:00";
        String idx = publish(ltk, "202", "103,104", trandate);
        // Once cancelled, the trip is no longer ongoing, and the test expects it as the recent
        // route at row 2.
        post("/proc/driver/publish_cancel.php", "ltk", ltk, "idx_call", idx);
        DriverMainActivity home = home("13700000004", "secret4");
        shadowOf(home).clearNextStartedActivities();
        homeRow(home, 2).performClick();
        DeployAreaActivity area = follow(home, DeployAreaActivity.class);
        assertEquals(2, area.getIntent().getIntExtra("type", 0));
        assertEquals("望京", text(area, R.id.btn_start));
        assertEquals("福成五期, 天洋城", text(area, R.id.btn_destination));
        assertEquals("202", CarPoolDataManager.getIntance().getProcedingDriverItemPrev().getStart());
        // The time dialog opens on the route's time, the minute wheel too, whatever the clock's minute.
        click(area, R.id.btn_sel);
        DeployDetailActivity detail = follow(area, DeployDetailActivity.class);
        String time = text(detail, R.id.tv_time);
        // Characters 10 to 16 of the route time are the space, hour and minute. The dialog's
        // default must end with the route's own hour and minute.
        assertTrue(time.endsWith(trandate.substring(10, 16)));
        shownDialog().findViewById(R.id.btn_ok).performClick();
        // Confirming without turning any wheel must leave the shown time unchanged.
        assertEquals(time, text(detail, R.id.tv_time));
    }
}
