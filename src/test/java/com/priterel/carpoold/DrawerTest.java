/*
 * Checks the driver's side menu from the home screen. A driver with auto-login stored opens home,
 * and each menu entry is clicked in turn while the screen it starts is checked. Logout is then
 * followed to the login screen. The entries and screens arrays pair up by index, so both must keep
 * the same length and order.
 */
package com.priterel.carpoold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.priterel.carpoold.services.CarPoolDataManager;

import org.junit.Test;

public class DrawerTest extends AppTest {
    @Test
    public void eachDrawerEntryOpensItsScreenAndLogoutForgetsTheLogin() throws Exception {
        newDriver("13800000011", "secret11");
        CarPoolDataManager.setRefLogAuto(app, true);
        DriverMainActivity home = home("13800000011", "secret11");
        // Dropping the screens home started while opening means each getNextStartedActivity below
        // returns the click just made.
        shadowOf(home).clearNextStartedActivities();
        int[] entries = {R.id.layout_1, R.id.iv_sound, R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_5, R.id.layout_6, R.id.layout_7};
        Class<?>[] screens = {NoticeActivity.class, NoticeActivity.class, MoneyActivity.class, JoinDriverActivity.class,
                ReviewActivity.class, Money2Activity.class, DriverEventActivity.class, UseActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(home, entries[i]);
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
        click(home, R.id.layout_logout);
        Intent logout = shadowOf(home).getNextStartedActivity();
        assertTrue(logout.getBooleanExtra("logout", false));
        assertTrue(home.isFinishing());
        // The assertions below show that opening login with this logout intent clears the stored
        // auto-login flag and ID.
        LoginTest.openLogin(logout);
        assertFalse(CarPoolDataManager.getRefLogAuto(app));
        assertEquals("", CarPoolDataManager.getRefID(app));
    }
}
