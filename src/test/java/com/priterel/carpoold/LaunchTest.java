/*
 * Exercises app start-up: the intro screen with its permission check, the wait for a push ID, the
 * advertisement screen and the crash-reporting setup. launch takes six permission results. After
 * intro appears, runStartedServices lets the push service deliver its ID. Intro then starts the
 * advertisement screen, or login once the advertisement has been ticked off.
 */
package com.priterel.carpoold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.priterel.carpoold.services.CarPoolDataManager;

import android.os.Looper;
import android.widget.ImageView;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportingInteractionMode;
import org.junit.Test;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class LaunchTest extends AppTest {
    @Test
    public void launchGetsThePushIdAndOpensTheNewAdvertisement() throws Exception {
        // Six zeros grant every permission, since PERMISSION_GRANTED is 0.
        IntroActivity intro = launch(new int[6]);
        assertTrue(app instanceof LocationApplication);
        assertTrue(intro.findViewById(R.id.tv_ver).isAttachedToWindow());
        runStartedServices();
        Intent next = nextStarted(intro);
        assertEquals(AdvertiseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("idx", -1));
        assertEquals("http://carpool.example/app2/ad/ad.png", next.getStringExtra("fPath"));
        // The push ID is stored and also copied into the data manager as its client id.
        assertFalse(CarPoolDataManager.getRefid(app).isEmpty());
        assertEquals(CarPoolDataManager.getRefid(app), CarPoolDataManager.getIntance().getClientid());
    }

    @Test
    public void withoutAPushIdTheStartGivesUpAndALatePushIdStartsNothing() throws Exception {
        IntroActivity intro = launch(new int[6]);
        // Ten seconds of main-looper time with no push ID make intro give up and show its dialog;
        // cancelling that dialog finishes intro.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        shownDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(intro.isFinishing());
        // The screens are closed before services run, so a push ID that arrives late must start
        // nothing.
        closeScreens();
        runStartedServices();
        settle();
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void aDeniedPermissionShowsDialog18() {
        launch(0, 0, PackageManager.PERMISSION_DENIED, 0, 0, 0);
        assertEquals(app.getString(R.string.permission), text(shownDialog(), R.id.tv_msg));
    }

    @Test
    public void theAdvertisementClosesAfterThreeSecondsAndIsNotShownAgain() throws Exception {
        final AdvertiseActivity ad = start(AdvertiseActivity.class, new Intent()
                .putExtra("idx", 7).putExtra("fPath", "http://carpool.example/app2/ad/ad.png"));
        // The image loads asynchronously, so the test waits for the ImageView to hold a drawable
        // before checking the close button.
        waitFor("the ad image", new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) ad.findViewById(R.id.iv_advertise)).getDrawable() != null;
            }
        });
        assertFalse(ad.findViewById(R.id.btn_close).isEnabled());
        // The close button stays disabled until three seconds of main-looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(ad.findViewById(R.id.btn_close).isEnabled());
        // Ticking check_view before closing keeps this advertisement from showing again. The next
        // launch therefore goes straight to login.
        click(ad, R.id.check_view);
        click(ad, R.id.btn_close);
        assertEquals(LoginActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());

        IntroActivity intro = launch(new int[6]);
        runStartedServices();
        assertEquals(LoginActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
    }

    @Test
    public void crashesAreReportedThroughAcrasDialog() {
        // ACRA asks the user through a dialog whose text is bug_report_text, and it installs
        // itself as the default uncaught-exception handler.
        assertEquals(ReportingInteractionMode.DIALOG, ACRA.getConfig().mode());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter);
        assertEquals(R.string.bug_report_text, ACRA.getConfig().resDialogText());
    }
}
