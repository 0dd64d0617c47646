/*
 * Drives the app's start as a device would, under Robolectric: it resolves the package's launch
 * intent, checks that it names the splash activity, moves the main looper ahead 3000 ms so the
 * splash finishes, then launches whatever activity the splash started. The first test expects
 * authentication, prints the visible texts and renders the window to target/start.png; the second
 * calls client() first and expects home.
 */
package com.welvalia.m7trf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.welvalia.m7trf.controllers.activities.AuthenticationActivity;
import com.welvalia.m7trf.controllers.activities.HomeActivity;
import com.welvalia.m7trf.controllers.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Job 1, and the README's start: the launcher from the manifest, the splash, then the screen the
 * session decides.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    /** Starts the manifest's launcher activity and lets the 3 s splash pass. */
    static ActivityController<?> startFromLauncher() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Application);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<SplashActivity> splash = launch(SplashActivity.class, launcher);
        // After 3000 ms of looper time the splash must be finishing, or the next assertion fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(splash.get().isFinishing());
        // Robolectric records the intent the splash started rather than running it, so the next
        // screen is loaded by class name from that intent and launched with it.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    @Test
    public void startsAsAndroidDoes() throws Exception {
        ActivityController<?> landed = startFromLauncher();
        assertEquals(AuthenticationActivity.class, landed.get().getClass());
        settle();

        View screen = landed.get().getWindow().getDecorView();
        System.out.println("Landed on " + landed.get().getClass().getSimpleName() + ", showing: " + texts(screen));
        // createBitmap throws on a zero width or height, so the window must be laid out by now;
        // the class's native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screenshot: target/start.png");
    }

    @Test
    public void savedSessionOpensHome() throws Exception {
        client();
        assertEquals(HomeActivity.class, startFromLauncher().get().getClass());
    }
}
