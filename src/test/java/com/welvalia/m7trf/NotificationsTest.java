/*
 * Tests for the home notifications tab. They check where tapping each kind of notification leads:
 * a chat, a full-size image, or the rate screen, which also marks the notification seen on the
 * server. They check that the list still loads if the screen is paused while the answer is on its
 * way, and that a recycled row takes its background from the item bound last. For the rate screen,
 * they check that a rating completes the request and records a bill, that a missing price or
 * rating is refused, and that a server refusal is shown. The homeTab and rows helpers come from
 * OrdersTest, and the h1200dp qualifier makes the screen tall enough for all six rows to be
 * attached at once.
 */
package com.welvalia.m7trf;

import static com.welvalia.m7trf.OrdersTest.homeTab;
import static com.welvalia.m7trf.OrdersTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvalia.m7trf.controllers.activities.ChatRoomActivity;
import com.welvalia.m7trf.controllers.activities.HomeActivity;
import com.welvalia.m7trf.controllers.activities.ImageViewActivity;
import com.welvalia.m7trf.controllers.activities.RateActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

/** Jobs 9 and 12: the notifications tab, what tapping each kind opens, and rating a finished request. */
@Config(qualifiers = "h1200dp")
public class NotificationsTest extends AppTest {

    /**
     * Text of the notification that leads to the rate screen; the tests find that row by it.
     */
    static final String RECEIPT = "انتهى الفني من العمل، يرجى تأكيد الاستلام وتقييم الخدمة";

    /** Taps the notification row showing the text. */
    static void tap(HomeActivity home, String shown) {
        // rows waits for exactly six attached rows, sorted top to bottom, so the topmost row wins
        // when several contain the text. If none contains it, get() throws NoSuchElementException.
        click(rows(home, R.id.notification_recycler, 6).stream()
                .filter(row -> texts(row).contains(shown)).findFirst().get());
    }

    /**
     * Reads the list from the server on every call, so it sees changes made by taps such as
     * is_seen. The IOException is rethrown unchecked so the method can be used inside a wait
     * condition, and an unknown id fails with an AssertionError.
     */
    static JsonObject notification(int id) {
        try {
            for (JsonElement n : call("notifications?api_token=token-client-1", null).getAsJsonArray("data"))
                if (n.getAsJsonObject().get("id").getAsInt() == id)
                    return n.getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new AssertionError("no notification " + id);
    }

    /**
     * Fills the price, the stars and a fixed note, then presses send. The same screen can be
     * filled again for a second attempt, as the validation test does.
     */
    static RateActivity rate(ActivityController<RateActivity> screen, String price, float stars) {
        RateActivity rate = screen.get();
        ((EditText) rate.findViewById(R.id.receipt_price_et)).setText(price);
        ((RatingBar) rate.findViewById(R.id.receipt_rating)).setRating(stars);
        ((EditText) rate.findViewById(R.id.receipt_notes_et)).setText("عمل ممتاز");
        click(rate.findViewById(R.id.receipt_send_btn));
        return rate;
    }

    /**
     * Searches the whole window for one view whose text is the title string, ": ", then the
     * message string, which is how these tests detect a snackbar.
     */
    static boolean shown(RateActivity rate, int title, int message) {
        return texts(rate.getWindow().getDecorView()).contains(rate.getString(title) + ": " + rate.getString(message));
    }

    @Test
    public void tappingANotificationOpensWhatItIsAbout() throws Exception {
        client();
        HomeActivity home = homeTab(R.id.nav_notifications).get();
        // The topmost row must be the one carrying the image prompt.
        assertTrue(texts(rows(home, R.id.notification_recycler, 6).get(0)).contains("اضغط لعرض الصورة"));

        tap(home, notification(1).get("message").getAsString());
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(101, chat.getIntExtra("workerId", 0));
        assertEquals("أحمد الحربي", chat.getStringExtra("title"));

        tap(home, "اضغط لعرض الصورة");
        Intent image = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        // The expected path is built from the server base URL by replacing its "api/" segment, so
        // a base ending in "/api/" becomes one ending in "/images/chat_photo.png".
        assertEquals(server.baseUrl().replace("api/", "images/chat_photo.png"), image.getStringExtra("path"));

        // Notification 5 starts unseen. After the tap, the test waits until the server marks it
        // seen, and the unread count drops to 3; PublicCallsTest shows that count is 4 before any
        // notification is seen.
        assertEquals(0, notification(5).get("is_seen").getAsInt());
        tap(home, RECEIPT);
        Intent receipt = shadowOf(home).getNextStartedActivity();
        assertEquals(RateActivity.class.getName(), receipt.getComponent().getClassName());
        assertEquals(1, receipt.getIntExtra("requestId", 0));
        idleUntil("seen on the server", () -> notification(5).get("is_seen").getAsInt() == 1);
        assertEquals(3, call("notifications_count?api_token=token-client-1", null).get("notificationsCount").getAsInt());
    }

    @Test
    public void listLeftWhileLoadingLoadsOnReturn() throws Exception {
        client();
        ActivityController<HomeActivity> home = homeTab(R.id.nav_notifications);
        // Records only requests that finish from this point on. Pending transactions are run first
        // so the tab's fragment starts its request before the pause, and the answer then arrives
        // while the screen is paused. After resume, all six rows must appear, which shows that
        // answer was not lost.
        List<Request<?>> answered = requests(RequestQueue.RequestEvent.REQUEST_FINISHED);
        home.get().getSupportFragmentManager().executePendingTransactions();
        home.pause();
        idleUntil("answer while paused", () -> sentTo(answered, "notifications"));
        home.resume();
        rows(home.get(), R.id.notification_recycler, 6);
    }

    @Test
    public void reusedRowShowsItsOwnSeenState() throws Exception {
        client();
        HomeActivity home = homeTab(R.id.nav_notifications).get();
        rows(home, R.id.notification_recycler, 6);
        JsonArray shown = call("notifications?api_token=token-client-1", null).getAsJsonArray("data");
        // Both start at -1, and the loop keeps the last index of each kind.
        int seen = -1, unseen = -1;
        for (int i = 0; i < shown.size(); i++)
            if (shown.get(i).getAsJsonObject().get("is_seen").getAsInt() == 1) seen = i; else unseen = i;
        RecyclerView list = home.findViewById(R.id.notification_recycler);
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is bound to a seen item and then to an unseen one, the way recycling reuses a
        // row. Because the unseen item is bound last, its transparent background must replace
        // whatever the seen bind set.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, seen);
        adapter.bindViewHolder(row, unseen);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) row.itemView.getBackground()).getColor());
    }

    @Test
    public void ratingCompletesTheRequest() throws Exception {
        client();
        ActivityController<HomeActivity> home = homeTab(R.id.nav_notifications);
        tap(home.get(), RECEIPT);
        // Rates with a price of 150 and four stars. The server's first order must then be
        // completed, and its first bill must point at request 1 with the price kept as the string
        // "150".
        RateActivity rate = rate(follow(home, RateActivity.class), "150", 4);
        idleUntil("done snackbar", () -> shown(rate, R.string.done, R.string.rate_done));
        JsonObject order = call("orders?client_id=1", null).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("completed", order.get("status").getAsString());
        JsonObject bill = call("bills?client_id=1", null).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(1, bill.get("requestId").getAsInt());
        assertEquals("150", bill.get("price").getAsString());

        // A fresh home screen: tapping the same notification again must start nothing and show a
        // toast instead.
        HomeActivity again = homeTab(R.id.nav_notifications).get();
        tap(again, RECEIPT);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("لقد تم الانتهاء والتقييم لهذة الخدمة", lastToast());
    }

    @Test
    public void ratingNeedsAPriceAndStars() throws Exception {
        client();
        // An empty price is refused with an error snackbar straight after the click. Zero stars
        // with a price sends nothing either, checked by the bill list still being empty after
        // settle().
        ActivityController<RateActivity> screen = launch(RateActivity.class, new Intent().putExtra("requestId", 1));
        assertTrue(shown(rate(screen, "", 5), R.string.err, R.string.enter_rate));
        rate(screen, "150", 0);
        settle();
        assertEquals(0, call("bills?client_id=1", null).getAsJsonArray("data").size());
    }

    @Test
    public void serverRefusalIsShown() throws Exception {
        client();
        // Request id 99 is one the server refuses, and the screen must show its general server
        // error.
        RateActivity rate = rate(launch(RateActivity.class, new Intent().putExtra("requestId", 99)), "150", 5);
        idleUntil("error snackbar", () -> shown(rate, R.string.err, R.string.serverError));
    }
}
