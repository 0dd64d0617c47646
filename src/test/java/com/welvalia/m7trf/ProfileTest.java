/*
 * Tests for the profile screen. The screen shows the signed-in user's stored details, and its edit
 * menu item switches the same activity into an edit form. From the form, the tests change the name
 * and phone, pick a city through the city picker's result, and check the saved values on the
 * screen, in the local session and on the server. They also cover the storage permission step
 * before the image chooser, a phone refused before sending, and an email refused by the server.
 * Every test begins with edit(), which sets the shared screen field that type() and shownError()
 * read.
 */
package com.welvalia.m7trf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welvalia.m7trf.controllers.activities.CityActivity;
import com.welvalia.m7trf.controllers.activities.ProfileActivity;
import com.welvalia.m7trf.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Job 13: view the profile, edit it and save it. */
public class ProfileTest extends AppTest {

    /**
     * Set by edit(); type() and shownError() use it, so edit() must run first in each test.
     */
    ProfileActivity screen;

    void edit() throws Exception {
        client();
        screen = launch(ProfileActivity.class, new Intent()).get();
        assertEquals("عبدالله السالم", text(screen, R.id.profile_username_tv));
        assertEquals("client@example.com", text(screen, R.id.profile_email_tv));
        assertEquals("الرياض", text(screen, R.id.profile_location_tv));
        // clickMenuItem returns whether the menu item was handled, and settle() lets the edit form
        // appear.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_edit_profile));
        settle();
    }

    void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    boolean shownError(String message) {
        // Looks for the same title, ": ", message text form that the snackbars in these tests use.
        return texts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.err) + ": " + message);
    }

    static JsonObject savedUser() throws Exception {
        // Signs in again with the fixture credentials to read what the server stored, rather than
        // what the screen shows.
        return call("login?email=client@example.com&password=secret1", "").getAsJsonObject("user");
    }

    @Test
    public void editedProfileIsSavedAndShown() throws Exception {
        edit();
        type(R.id.edit_profile_username_et, "عبدالله الراشد");
        type(R.id.edit_profile_phone_et, "0555555555");
        // The city picker is started for a result. The test launches CityActivity with that same
        // intent, taps the first city, reads the chosen "address", and hands the picker's result
        // intent back to the profile screen with result code 2.
        click(screen.findViewById(R.id.edit_profile_location_tv));
        ShadowActivity.IntentForResult cityRequest = shadowOf(screen).getNextStartedActivityForResult();
        ActivityController<CityActivity> city = launch(CityActivity.class, cityRequest.intent);
        idleUntil("cities", () -> city.get().findViewById(R.id.cities_name_tv) != null);
        click(city.get().findViewById(R.id.cities_name_tv));
        String picked = shadowOf(city.get()).getResultIntent().getStringExtra("address");
        shadowOf(screen).receiveResult(cityRequest.intent, 2, shadowOf(city.get()).getResultIntent());

        click(screen.findViewById(R.id.edit_profile_done_btn));
        // After done, the test waits for the profile view to return before reading its fields.
        idleUntil("profile shown again", () -> screen.findViewById(R.id.profile_username_tv) != null);
        assertEquals("عبدالله الراشد", text(screen, R.id.profile_username_tv));
        assertEquals("0555555555", text(screen, R.id.profile_phone_tv));
        assertEquals(picked, text(screen, R.id.profile_location_tv));
        // The new phone must also be in the locally stored session, not only on the screen and the
        // server.
        assertEquals("0555555555", Utils.getUserSession(screen).getPhoneNumber());
        assertEquals("عبدالله الراشد", savedUser().get("name").getAsString());
        assertEquals(picked, savedUser().get("city").getAsString());
    }

    @Test
    public void avatarPickerOpensOnceStorageIsAllowed() throws Exception {
        edit();
        click(screen.findViewById(R.id.edit_profile_select_img));
        // The first click only asks for storage permission. The test grants the permission on the
        // application and then calls onRequestPermissionsResult itself with the recorded request
        // code, after which the chooser must be started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void invalidPhoneIsRefusedBeforeSending() throws Exception {
        edit();
        type(R.id.edit_profile_phone_et, "12ab");
        click(screen.findViewById(R.id.edit_profile_done_btn));
        // The phone check runs before any request, so the error is there right after the click;
        // after settle() the server still holds the old number.
        assertTrue(shownError(screen.getString(R.string.phoneInvalid)));
        settle();
        assertEquals("0500000001", savedUser().get("phoneNumber").getAsString());
    }

    @Test
    public void takenEmailShowsTheServersMessage() throws Exception {
        edit();
        // The email of another fixture account, which the server refuses with its own message; the
        // stored email stays unchanged.
        type(R.id.edit_profile_email_et, "empty@example.com");
        click(screen.findViewById(R.id.edit_profile_done_btn));
        idleUntil("server's message", () -> shownError("البريد الإلكتروني مستخدم من قبل"));
        assertEquals("client@example.com", savedUser().get("email").getAsString());
    }
}
