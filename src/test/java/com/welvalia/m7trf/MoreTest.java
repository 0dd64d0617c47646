/*
 * Tests for the More screen, which is reached from the home toolbar menu. They check that the
 * profile, prices and about rows each start their own activity, and that the terms row instead
 * swaps a fragment into the screen. They also check that the terms and about screens show the same
 * text the server returns when the test calls it directly. Finally they check that tapping a
 * service type opens a prices list holding only that service's prices. The helpers keep the tests
 * short: more() builds a live screen, opens() checks a row's started intent, toolbarBack() presses
 * the toolbar's up button, and rows() and names() turn shown rows and server arrays into
 * comparable string lists.
 */
package com.welvalia.m7trf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import com.google.gson.JsonArray;
import com.welvalia.m7trf.controllers.activities.AboutAppActivity;
import com.welvalia.m7trf.controllers.activities.HomeActivity;
import com.welvalia.m7trf.controllers.activities.MoreActivity;
import com.welvalia.m7trf.controllers.activities.PricesActivity;
import com.welvalia.m7trf.controllers.activities.ProfileActivity;
import com.welvalia.m7trf.controllers.activities.ServiceTypesActivity;
import com.welvalia.m7trf.controllers.fragments.TermsAndConditions;
import com.welvalia.m7trf.controllers.fragments.settings.more.more;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Jobs 14 to 17: the more list, terms, about, and service types then prices. */
public class MoreTest extends AppTest {

    /**
     * Runs client() before anything launches, then clicks the more item of the home menu and
     * follows the intent that home started to a created MoreActivity, so each test gets a fresh
     * screen.
     */
    MoreActivity more() throws Exception {
        client();
        ActivityController<HomeActivity> home = launch(HomeActivity.class, new Intent());
        shadowOf(home.get()).clickMenuItem(R.id.action_more);
        return follow(home, MoreActivity.class).get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so calling this several times on one
     * screen checks each click against only the intent that click started. If a click starts
     * nothing, the result is null and the chained call fails.
     */
    void opens(Activity screen, int row, Class<?> next) {
        click(screen.findViewById(row));
        assertEquals(next.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Every ImageButton child is clicked, and the toolbar's navigation icon is one of them, so
     * this acts as pressing up. Any other ImageButton placed in the toolbar would be clicked too.
     */
    void toolbarBack(Activity screen) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                click(toolbar.getChildAt(i));
    }

    /**
     * Reads only the children the list has currently attached, in child order. A row can add
     * several strings, so the result is compared as one flat list of texts.
     */
    static List<String> rows(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            shown.addAll(texts(list.getChildAt(i)));
        return shown;
    }

    /**
     * Every element must be an object with a string "name", or Gson throws while the list is
     * built.
     */
    static List<String> names(JsonArray items) {
        List<String> names = new ArrayList<>();
        items.forEach(item -> names.add(item.getAsJsonObject().get("name").getAsString()));
        return names;
    }

    @Test
    public void moreRowsOpenTheirScreens() throws Exception {
        // Profile, prices and about start activities, while terms is shown as a fragment in
        // more_container and pushes exactly one back stack entry, which the terms test then pops.
        MoreActivity screen = more();
        opens(screen, R.id.more_profile_tv, ProfileActivity.class);
        opens(screen, R.id.more_prices_tv, ServiceTypesActivity.class);
        opens(screen, R.id.more_about_tv, AboutAppActivity.class);
        click(screen.findViewById(R.id.more_terms_tv));
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.more_container) instanceof TermsAndConditions);
        assertEquals(1, screen.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void termsShowTheServersTextThenBackReturnsToTheList() throws Exception {
        // The expected text is fetched from the server before the screen opens, so the test
        // follows whatever the server holds rather than a fixed string.
        String terms = call("terms", null).getAsJsonObject("termes").get("termes").getAsString();
        MoreActivity screen = more();
        click(screen.findViewById(R.id.more_terms_tv));
        // The text arrives through an asynchronous request, so the test waits for it instead of
        // reading it at once.
        idleUntil("terms", () -> terms.equals(text(screen, R.id.terms_content_tv)));
        assertEquals(screen.getString(R.string.conditions), text(screen, R.id.toolbar_title));

        // The first back pops the terms fragment and restores the more list and its title while
        // the activity stays open; the second back, with the stack now empty, finishes the
        // activity.
        toolbarBack(screen);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.more_container) instanceof more);
        assertEquals(screen.getString(R.string.more), text(screen, R.id.toolbar_title));
        assertFalse(screen.isFinishing());
        toolbarBack(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aboutShowsTheServersContent() throws Exception {
        String about = call("about", null).getAsJsonObject("about").get("content").getAsString();
        AboutAppActivity screen = launch(AboutAppActivity.class, new Intent()).get();
        idleUntil("about", () -> about.equals(text(screen, R.id.about_us_tv)));
    }

    @Test
    public void serviceTypesThenOnlyThatServicesPrices() throws Exception {
        // The server's service names in order; equals() at the wait below compares both content
        // and order.
        List<String> services = names(call("services", null).getAsJsonArray("services"));
        ActivityController<ServiceTypesActivity> types = launch(ServiceTypesActivity.class, new Intent());
        RecyclerView list = types.get().findViewById(R.id.cities_recycler);
        idleUntil("services", () -> rows(list).equals(services));

        // Taps the second row. The expected prices are then fetched with service_id=2, and
        // checking that there are two of them keeps the comparison from passing on two empty
        // lists.
        click(list.getChildAt(1).findViewById(R.id.cities_name_tv));
        PricesActivity prices = follow(types, PricesActivity.class).get();
        // The prices screen is told where it was opened from; the reservation flow opens the same
        // activity with "reservation" instead.
        assertEquals("settings", prices.getIntent().getStringExtra("parent"));
        List<String> expected = names(call("service_types?service_id=2", null).getAsJsonArray("serviceType"));
        assertEquals(2, expected.size());
        RecyclerView priceList = prices.findViewById(R.id.prices_recycler);
        idleUntil("prices", () -> rows(priceList).equals(expected));

        // In settings mode a price tap only shows, it does not pick.
        click(priceList.getChildAt(0).findViewById(R.id.cities_name_tv));
        assertFalse(prices.isFinishing());
    }
}
