/*
 * Tests for the customer orders tab, plus the homeTab and rows helpers that NotificationsTest also
 * uses. The list shows the newest order first, so server order i appears at screen row 2 - i.
 * Tapping a row opens a dialog showing every field except the id. Deleting asks for confirmation:
 * the negative button keeps the order, and the positive button removes it on the server and from
 * the list. A separate account with no orders sees the empty-list message.
 */
package com.welvalia.m7trf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvalia.m7trf.controllers.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Job 8: the customer's orders tab, its details dialog and deleting an order (on a screen tall enough for all rows). */
@Config(qualifiers = "h1200dp")
public class OrdersTest extends AppTest {

    /** Opens home, lets the services tab's answers arrive (they are ArrayLists too), then taps the tab. */
    static ActivityController<HomeActivity> homeTab(int tab) {
        // Both adapters must be set before switching; setSelectedItemId then switches tabs as a
        // tap would. The controller is returned so callers can pause and resume the activity.
        ActivityController<HomeActivity> controller = launch(HomeActivity.class, new Intent());
        HomeActivity home = controller.get();
        idleUntil("services tab", () -> ((RecyclerView) home.findViewById(R.id.services_recycler)).getAdapter() != null
                && ((ViewPager) home.findViewById(R.id.services_images_viewpager)).getAdapter() != null);
        ((BottomNavigationView) home.findViewById(R.id.home_navigation)).setSelectedItemId(tab);
        return controller;
    }

    /** The list's rows from top to bottom of the screen. */
    static List<View> rows(HomeActivity home, int list, int count) {
        // The list view exists only once the tab's fragment is attached, so the null check comes
        // first. The wait lasts until exactly count children are attached.
        idleUntil(count + " rows", () -> home.findViewById(list) != null
                && ((RecyclerView) home.findViewById(list)).getChildCount() == count);
        RecyclerView recycler = home.findViewById(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < count; i++)
            rows.add(recycler.getChildAt(i));
        // Child order need not match screen position, so rows are sorted by their top edge to get
        // top-to-bottom order.
        rows.sort(Comparator.comparingInt(View::getTop));
        return rows;
    }

    static JsonArray serverOrders() {
        try {
            // IOException is rethrown unchecked so this can be called from the wait condition
            // after the delete.
            return call("orders?client_id=1", null).getAsJsonArray("data");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    AlertDialog dialog() {
        // The cast fails if the most recent dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void ordersNewestFirstWithDetailsAndDelete() throws Exception {
        client();
        HomeActivity home = homeTab(R.id.nav_orders).get();
        List<View> rows = rows(home, R.id.orders_recycler, 3);
        JsonArray orders = serverOrders();
        // Newest first: row 0 holds server order 2, row 1 holds order 1 and row 2 holds order 0.
        for (int i = 0; i < 3; i++)
            assertTrue(texts(rows.get(i)).contains(orders.get(2 - i).getAsJsonObject().get("description").getAsString()));

        // The bottom row is the oldest order, so the dialog is checked against orders.get(0).
        click(rows.get(2).findViewById(R.id.order_container));
        String details = String.join("\n", texts(dialog().getWindow().getDecorView()));
        // Every field but id must appear somewhere in the dialog's joined text, so every value
        // must be a primitive that getAsString accepts.
        for (Map.Entry<String, JsonElement> field : orders.get(0).getAsJsonObject().entrySet())
            if (!field.getKey().equals("id"))
                assertTrue(field.getKey(), details.contains(field.getValue().getAsString()));
        dialog().dismiss();

        // The middle row (server order 1) is kept as a view so the same row can be tapped twice.
        // After the negative button and settle(), both the server and the list still hold three
        // orders.
        View middle = rows.get(1);
        click(middle.findViewById(R.id.orders_item_delete_ntm));
        click(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        settle();
        assertEquals(3, serverOrders().size());
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.orders_recycler)).getChildCount());

        click(middle.findViewById(R.id.orders_item_delete_ntm));
        assertEquals(home.getString(R.string.yes), dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button deletes order 1. The server keeps orders 0 and 2 in that order, and
        // the list shows order 2 above order 0.
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        idleUntil("order deleted", () -> serverOrders().size() == 2);
        assertEquals(orders.get(0), serverOrders().get(0));
        assertEquals(orders.get(2), serverOrders().get(1));
        rows = rows(home, R.id.orders_recycler, 2);
        assertTrue(texts(rows.get(0)).contains(orders.get(2).getAsJsonObject().get("description").getAsString()));
        assertTrue(texts(rows.get(1)).contains(orders.get(0).getAsJsonObject().get("description").getAsString()));
    }

    @Test
    public void customerWithoutOrdersSeesTheEmptyMessage() throws Exception {
        // Signs in as an account that has no orders.
        signInAs("empty@example.com", "secret2");
        HomeActivity home = homeTab(R.id.nav_orders).get();
        idleUntil("empty message", () -> home.findViewById(R.id.empty_message_tv).isShown());
        assertEquals(home.getString(R.string.empty_list), text(home, R.id.empty_message_tv));
    }
}
