/*
 * Tests the login screen: a manual login with auto-login ticked, the automatic login from stored
 * credentials, input errors, and the version check that runs when login opens. openLogin and
 * typeAndLogin are shared with other tests. openLogin blocks until the version check has stored a
 * site in the data manager, so later steps act on a screen that has finished starting up.
 */
package com.priterel.carpoold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.priterel.carpoold.services.CarPoolDataManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class LoginTest extends AppTest {
    static LoginActivity openLogin(Intent intent) throws Exception {
        final LoginActivity login = start(LoginActivity.class, intent);
        // A non-null site is taken as the sign that the version check replied; DrawerTest relies
        // on this wait when it follows its logout intent.
        waitFor("the version check", new Callable<Boolean>() {
            public Boolean call() {
                return CarPoolDataManager.getIntance().getSite() != null;
            }
        });
        return login;
    }

    static void typeAndLogin(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.tv_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pass)).setText(password);
        click(login, R.id.btn_login);
    }

    @Test
    public void aDriverLogsInAndReachesTheHomeScreen() throws Exception {
        newDriver("13800000001", "secret1");
        LoginActivity login = openLogin(new Intent());
        // Ticking ll_auto stores the auto-login flag and the password that are checked after
        // login.
        click(login, R.id.ll_auto);
        typeAndLogin(login, "13800000001", "secret1");
        Intent next = nextStarted(login);
        assertEquals(DriverMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isNew", false));
        assertEquals("王师傅", CarPoolDataManager.getName(app));
        assertTrue(CarPoolDataManager.getRefLogAuto(app));
        assertEquals("secret1", CarPoolDataManager.getRefPw(app));
        assertEquals(4, CarPoolDataManager.getIntance().getStartItems().size());
        // The chat service logs in in the background after the main screen starts, so its state is
        // polled.
        waitFor("the chat login", new Callable<Boolean>() {
            public Boolean call() {
                return EMClient.getInstance().isLoggedInBefore();
            }
        });
    }

    @Test
    public void savedLoginIsSentOnTheNextStart() throws Exception {
        newDriver("13800000002", "secret2");
        CarPoolDataManager.setRefLogAuto(app, true);
        // With an ID and password stored and auto-login set, login submits by itself with no
        // click. The phone field is filled from the stored ID.
        CarPoolDataManager.setRefID(app, "13800000002");
        CarPoolDataManager.setRefPw(app, "secret2");
        LoginActivity login = openLogin(new Intent());
        assertEquals(DriverMainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("13800000002", text(login, R.id.tv_phone));
    }

    @Test
    public void wrongPasswordShowsDialog13AndEmptyFieldsAToast() throws Exception {
        newDriver("13800000003", "secret3");
        LoginActivity login = openLogin(new Intent());
        // An empty phone and password are refused on the device with a toast, before any request
        // is sent.
        typeAndLogin(login, "", "");
        assertEquals(app.getString(R.string.strange), ShadowToast.getTextOfLatestToast());
        typeAndLogin(login, "13800000003", "wrong");
        waitForDialog(R.string.login_fail);
        // A failed app login must leave the chat service logged out as well.
        assertFalse(EMClient.getInstance().isLoggedInBefore());
    }

    /**
     * Raises the stub server's version so that opening login shows the given update dialog. The
     * finally block restores version 3.06 with update_method 1, even when the dialog wait fails,
     * so later tests see no update prompt.
     */
    private void versionCheck(String updateMethod, int message) throws Exception {
        post("/stub/version", "version", "3.07", "update_method", updateMethod);
        try {
            start(LoginActivity.class, new Intent());
            waitForDialog(message);
        } finally {
            post("/stub/version", "version", "3.06", "update_method", "1");
        }
    }

    @Test
    public void aNewerVersionAsksForTheUpdateForcedOrNot() throws Exception {
        versionCheck("0", R.string.update_force);
        versionCheck("1", R.string.update);
    }
}
