package com.welvalia.m7trf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welvalia.m7trf.models.User;
import com.welvalia.m7trf.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server, started once per sandbox on a free
 * port; the app's base address setting points at it, and every test starts from the seed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("m7trf.server", server.baseUrl());
        }
    }

    @Before
    public void resetServer() {
        server.reset();
    }

    /** Each test gets a bus of its own, so screens left open by an earlier test hear nothing. */
    @After
    public void freshBus() throws Exception {
        Application.getInstance().getRequestQueue().stop();
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs main-looper tasks until the condition holds, at most 10 s. */
    static void idleUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Idles long enough for any answer to have arrived, when the test expects none to change things. */
    static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app's requests that reach the queue event (a RequestQueue.RequestEvent) from now on. */
    static List<Request<?>> requests(int event) {
        List<Request<?>> found = new CopyOnWriteArrayList<>();
        Application.getInstance().getRequestQueue().addRequestEventListener((request, e) -> {
            if (e == event)
                found.add(request);
        });
        return found;
    }

    /** Whether one of the requests went to the server path. */
    static boolean sentTo(List<Request<?>> requests, String path) {
        return requests.stream().anyMatch(request -> request.getUrl().matches(".*/api/" + path + "([/?].*)?"));
    }

    /** Calls the stand-in server directly; a null body makes a GET. */
    static JsonObject call(String path, String jsonBody) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        if (jsonBody != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                bytes.write(buffer, 0, n);
            return new Gson().fromJson(bytes.toString("UTF-8"), JsonObject.class);
        }
    }

    /** Saves the session of a seeded customer, as signing in does. */
    static User signInAs(String email, String password) throws IOException {
        JsonObject answer = call("login?email=" + email + "&password=" + password, "");
        User user = new Gson().fromJson(answer.get("user"), User.class);
        Utils.addUserToSession(user, RuntimeEnvironment.getApplication());
        return user;
    }

    static User client() throws IOException {
        return signInAs("client@example.com", "secret1");
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Follows the screen's last started activity, pausing the screen as Android does. */
    static <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> screen) {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        from.pause();
        return launch(screen, intent);
    }

    static void click(View view) {
        assertTrue(view + " is not shown", view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text shown under the view, in order. */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return found;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return found;
    }

    /** Collects what the app posts on the bus, for the calls that have no screen. */
    public static class Events {
        public final List<Object> received = new ArrayList<>();

        Events() {
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void on(Object event) {
            received.add(event);
        }
    }
}
