package com.priterel.carpoold;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.ActivityCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void theManifestStartsTheApplicationAndTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LocationApplication);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertNotNull(intro.findViewById(R.id.tv_ver));
    }
}
