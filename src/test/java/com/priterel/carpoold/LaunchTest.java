package com.priterel.carpoold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.priterel.carpoold.services.CarPoolDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {
    private IntroActivity launchAndGrant(int... results) {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Intent asked = shadowOf(intro).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        intro.onRequestPermissionsResult(100, asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES), results);
        return intro;
    }

    @Test
    public void launchGetsThePushIdAndOpensTheNewAdvertisement() throws Exception {
        IntroActivity intro = launchAndGrant(new int[6]);
        runStartedServices();
        Intent next = nextStarted(intro);
        assertEquals(AdvertiseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("idx", -1));
        assertEquals("http://carpool.example/app2/ad/ad.png", next.getStringExtra("fPath"));
        assertFalse(CarPoolDataManager.getRefid(app).isEmpty());
        assertEquals(CarPoolDataManager.getRefid(app), CarPoolDataManager.getIntance().getClientid());
    }

    @Test
    public void aDeniedPermissionShowsDialog18() {
        launchAndGrant(0, 0, PackageManager.PERMISSION_DENIED, 0, 0, 0);
        assertEquals(app.getString(R.string.permission), text(shownDialog(), R.id.tv_msg));
    }
}
