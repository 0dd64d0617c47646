/*
 * Checks the services home and the offers tab of HomeActivity against the test server. Each test
 * sets home, either through servicesGrid, which launches the screen and waits for the four-cell
 * service grid, or directly. awaitList is the shared wait for a list with a given row count and at
 * least one laid-out row. Whether a session exists decides what tapping a service does, so only
 * some tests sign in the client first.
 */
package com.welvalia.m7trf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.welvalia.m7trf.controllers.activities.HomeActivity;
import com.welvalia.m7trf.controllers.activities.ImageViewActivity;
import com.welvalia.m7trf.controllers.activities.InternalReservationActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;

/** Jobs 5 and 7: the services home with its slider and grid, and the offers tab. */
public class HomeTest extends AppTest {

    ActivityController<HomeActivity> home;

    RecyclerView awaitList(int id, int rows) {
        idleUntil(rows + " rows", () -> {
            RecyclerView list = home.get().findViewById(id);
            // A laid-out child is required as well as the count, so getChildAt(0) is not null once
            // the wait ends.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                    && list.getChildCount() > 0;
        });
        return home.get().findViewById(id);
    }

    RecyclerView servicesGrid() throws Exception {
        home = launch(HomeActivity.class, new Intent());
        // The services are also read from the server, so the first cell is compared with the seed
        // rather than with fixed text.
        JsonArray services = call("services", null).getAsJsonArray("services");
        RecyclerView grid = awaitList(R.id.services_recycler, 4);
        assertEquals(services.get(0).getAsJsonObject().get("name").getAsString(),
                texts(grid.getChildAt(0)).get(0));
        return grid;
    }

    @Test
    public void servicesShowSliderAndGridAndOpenReservation() throws Exception {
        client();
        RecyclerView grid = servicesGrid();
        ViewPager slider = home.get().findViewById(R.id.services_images_viewpager);
        int images = call("slider", null).getAsJsonArray("data").size();
        // The slider's page count must match the number of images the server returns.
        idleUntil("slider", () -> slider.getAdapter() != null && slider.getAdapter().getCount() == images);

        click(grid.getChildAt(1));
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(InternalReservationActivity.class.getName(), next.getComponent().getClassName());
        // The second cell must open the reservation screen with service id 2 and with the name it
        // shows as the title.
        assertEquals(2, next.getIntExtra("serviceId", 0));
        assertEquals(texts(grid.getChildAt(1)).get(0), next.getStringExtra("serviceTitle"));
    }

    @Test
    public void sliderTimerStopsWhenTheTabIsLeft() throws Exception {
        // Threads alive before the screen launches, so the slider's timer thread can be told apart
        // afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        servicesGrid();
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("Timer-") && !before.contains(thread)).findFirst().get();
        ((BottomNavigationView) home.get().findViewById(R.id.home_navigation)).setSelectedItemId(R.id.nav_offers);
        // Leaving the services tab must end that thread, not only pause its ticks.
        idleUntil("slider timer stopped", () -> !timer.isAlive());
    }

    @Test
    public void serviceTapWithoutSessionAsksToSignIn() throws Exception {
        // No client() call here, so there is no session.
        click(servicesGrid().getChildAt(0));
        assertEquals(home.get().getString(R.string.login_first), lastToast());
        // Only the toast may appear; no screen may be started.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void offersTabShowsClientOffersAndOpensTheImage() throws Exception {
        client();
        home = launch(HomeActivity.class, new Intent());
        ((BottomNavigationView) home.get().findViewById(R.id.home_navigation)).setSelectedItemId(R.id.nav_offers);
        RecyclerView offers = awaitList(R.id.offers_recycler, 2);

        click(offers.getChildAt(0).findViewById(R.id.offers_img));
        ActivityController<ImageViewActivity> viewer = follow(home, ImageViewActivity.class);
        String path = viewer.get().getIntent().getStringExtra("path");
        // The path must be a full http address ending in the first offer's image file.
        assertTrue(path, path.startsWith("http") && path.endsWith("/images/offer1.png"));
        ImageView image = viewer.get().findViewById(R.id.image_view_img);
        // The offer image is 64 px wide, the placeholder 96.
        idleUntil("offer image", () -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 64);
    }
}
