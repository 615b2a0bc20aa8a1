package com.priterel.carpoold;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The README's start command: starts the stub server and runs the app as the Android host would, from the launcher with
 * the permissions granted, until it reaches its first screen. Prints that screen and draws it to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        IntroActivity intro = launch(new int[IntroActivity.MANDATORY_PERMISSIONS.length]);
        runStartedServices();
        Intent next = nextStarted(intro);
        final Activity screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        final long until = System.currentTimeMillis() + 2000;
        waitFor("the screen to settle", new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > until;
            }
        });
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app reached " + screen.getClass().getSimpleName() + "; its screen is in " + png.getPath());
    }
}
