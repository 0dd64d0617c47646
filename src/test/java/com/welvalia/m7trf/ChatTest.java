/*
 * Checks the conversations tab and the chat room against the test server. openFromTheList signs in
 * the seeded client, opens the chat tab of HomeActivity, taps the first conversation and follows
 * into ChatRoomActivity. history reads the same conversation straight from the server, so its
 * counts can be compared with what the room shows. Other tests cover a conversation appearing when
 * the screen resumes, the chat API posting its result once on the bus, and an empty message not
 * being sent.
 */
package com.welvalia.m7trf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.welvalia.m7trf.controllers.activities.ChatRoomActivity;
import com.welvalia.m7trf.controllers.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Jobs 10 and 11: the conversations list and the chat room. */
public class ChatTest extends AppTest {

    static JsonArray history() throws Exception {
        // A null body makes this a GET; the fixed sender, receiver and token select one seeded
        // conversation.
        return call("messages?sender_id=1&receiver_id=101&token=token-client-1", null).getAsJsonArray("data");
    }

    static RecyclerView.Adapter<?> messages(ActivityController<ChatRoomActivity> room) {
        return ((RecyclerView) room.get().findViewById(R.id.chat_room_recycler)).getAdapter();
    }

    static ActivityController<ChatRoomActivity> openFromTheList() throws Exception {
        client();
        ActivityController<HomeActivity> home = launch(HomeActivity.class, new Intent());
        ((BottomNavigationView) home.get().findViewById(R.id.home_navigation)).setSelectedItemId(R.id.nav_chat);
        idleUntil("conversations", () -> home.get().findViewById(R.id.chat_item_container) != null);
        // The seed gives the client exactly two conversations, and the first row must show the
        // expected name.
        assertEquals(2, ((RecyclerView) home.get().findViewById(R.id.chat_recycler)).getAdapter().getItemCount());
        assertEquals("أحمد الحربي", text(home.get(), R.id.chat_item_name_tv));
        click(home.get().findViewById(R.id.chat_item_container));
        // follow pauses home and launches the room with the intent the row started.
        return follow(home, ChatRoomActivity.class);
    }

    @Test
    public void roomShowsTheHistoryAndSendsAText() throws Exception {
        ActivityController<ChatRoomActivity> room = openFromTheList();
        int before = history().size();
        // before comes from the server, so the wait ends only once the room has loaded the whole
        // history.
        idleUntil("history", () -> messages(room).getItemCount() == before);
        assertEquals("أحمد الحربي", text(room.get(), R.id.toolbar_title));
        // The first and last messages must use different view types, so the seeded history must
        // start and end with messages the room draws differently.
        assertTrue(messages(room).getItemViewType(0) != messages(room).getItemViewType(before - 1));

        ((EditText) room.get().findViewById(R.id.chat_room_message_et)).setText("متى تصل؟");
        click(room.get().findViewById(R.id.chat_room_send_btn));
        idleUntil("sent message", () -> messages(room).getItemCount() == before + 1);
        assertEquals("", text(room.get(), R.id.chat_room_message_et));
        // The new message must be stored on the server at the next index, not only added to the
        // list.
        assertEquals("متى تصل؟", history().get(before).getAsJsonObject().get("message").getAsString());

        // A second room opened with the same intent must load the sent message back from the
        // server.
        ActivityController<ChatRoomActivity> again = launch(ChatRoomActivity.class, room.get().getIntent());
        idleUntil("history again", () -> messages(again).getItemCount() == before + 1);
    }

    @Test
    public void firstConversationShowsOnReturn() throws Exception {
        signInAs("empty@example.com", "secret2");
        ActivityController<HomeActivity> home = OrdersTest.homeTab(R.id.nav_chat);
        idleUntil("empty message", () -> home.get().findViewById(R.id.empty_message_tv) != null
                && home.get().findViewById(R.id.empty_message_tv).isShown());
        // Posted to the server directly, so nothing on screen knows of it until the tab reloads.
        call("send_message", "{\"sender_id\":101,\"receiver_id\":2,\"type\":\"text\",\"message\":\"مرحباً\"}");
        // Pausing and then resuming home mimics the user returning to it; the list must refresh on
        // resume.
        home.pause();
        home.resume();
        idleUntil("the conversation", () -> {
            View row = home.get().findViewById(R.id.chat_item_container);
            return row != null && row.isShown();
        });
        // The empty message must be hidden once a row exists.
        assertFalse(home.get().findViewById(R.id.empty_message_tv).isShown());
    }

    @Test
    public void conversationsArePostedOnce() {
        Events events = new Events();
        // No screen is open, and Events subscribes to Object, so any event this call posts is
        // counted.
        Application.getInstance().getChatApi().getUserConversations("token-client-1");
        idleUntil("conversations", () -> !events.received.isEmpty());
        // settle runs 30 more rounds of 10 ms idling after the first event, giving a second post
        // time to arrive.
        settle();
        assertEquals(1, events.received.size());
    }

    @Test
    public void emptyTextIsNotSent() throws Exception {
        ActivityController<ChatRoomActivity> room = openFromTheList();
        int before = history().size();
        // The input is left empty before send is tapped.
        click(room.get().findViewById(R.id.chat_room_send_btn));
        settle();
        // settle gives any request time to reach the server, whose history must not have grown.
        assertEquals(before, history().size());
    }
}
