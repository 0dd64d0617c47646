/*
 * Tests for API calls that no screen makes, invoked directly on the application's API helpers.
 * Each helper posts the server's parsed answer on the bus, and the events field collects those
 * objects in arrival order. next() waits for the oldest object, checks its type and removes it, so
 * each call is matched with exactly one posted result. Server state is prepared or changed with
 * direct call() requests between steps.
 */
package com.welvalia.m7trf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welvalia.m7trf.models.BillsModel;
import com.welvalia.m7trf.models.NotificationCounter;
import com.welvalia.m7trf.models.User;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;

/** Job 18: the calls no screen makes, each posting what the server answered on the bus. */
public class PublicCallsTest extends AppTest {

    /**
     * received holds each posted object in arrival order; next() consumes from its front.
     */
    Events events = new Events();

    @SuppressWarnings("unchecked")
    <T> T next(Class<T> type) {
        idleUntil(type.getSimpleName(), () -> !events.received.isEmpty());
        assertTrue("got " + events.received, type.isInstance(events.received.get(0)));
        return (T) events.received.remove(0);
    }

    @Test
    public void contactUsIsStored() throws Exception {
        Application.getInstance().getApiUtils().contactUs("الفني تأخر", 1);
        assertTrue(next(JSONObject.class).getBoolean("status"));
    }

    @Test
    public void checkUserTokenTellsKnownFromUnknown() throws Exception {
        Application.getInstance().getApiUtils().checkUserToken("token-client-1");
        assertTrue(next(JSONObject.class).getBoolean("status"));
        Application.getInstance().getApiUtils().checkUserToken("no-such-token");
        assertFalse(next(JSONObject.class).getBoolean("status"));
    }

    @Test
    public void notificationCountDropsWhenOneIsSeen() throws Exception {
        Application.getInstance().getApiUtils().getNotificationCount("token-client-1");
        NotificationCounter counter = next(NotificationCounter.class);
        // Both counts arrive as strings. After notification 3 is marked seen directly on the
        // server, the notification count drops from "4" to "3".
        assertEquals("4", counter.getNotificationCount());
        assertEquals("1", counter.getMessagesCount());

        call("notification_seen", "{\"notification_id\":3}");
        Application.getInstance().getApiUtils().getNotificationCount("token-client-1");
        assertEquals("3", next(NotificationCounter.class).getNotificationCount());
    }

    @Test
    public void billsListTheRatedRequests() throws Exception {
        // Rates request 2 directly on the server first, so client 1 then has exactly one bill,
        // with the price "150" that was sent.
        call("rate", "{\"client_id\":1,\"request_id\":2,\"price\":\"150\",\"rate\":\"good\",\"description\":\"\"}");
        Application.getInstance().getBillsApi().getbills(1);
        ArrayList<BillsModel> bills = next(ArrayList.class);
        assertEquals(1, bills.size());
        assertEquals("150", bills.get(0).getPrice());
    }

    @Test
    public void socialLoginCreatesTheAccountOnce() throws Exception {
        // Signing in twice with the same social id must return the same user id, so the second
        // call does not create a second account.
        Application.getInstance().getAuthenticationAPIs().socialLogin("Nora", "nora@example.com", "tw-77");
        User first = next(User.class);
        Application.getInstance().getAuthenticationAPIs().socialLogin("Nora", "nora@example.com", "tw-77");
        assertEquals(first.getId(), next(User.class).getId());
    }
}
