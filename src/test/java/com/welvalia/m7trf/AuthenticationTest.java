/*
 * Drives the sign-in screen under Robolectric against the test server from AppTest, checking what
 * the user sees, what is saved in the session and which requests were queued. JUnit builds a fresh
 * instance for every test, so each test launches its own AuthenticationActivity and records
 * requests queued from then on. The helpers type into fields, wait for HomeActivity to be the next
 * started screen, look for an error line among the visible texts, and enter the activation code
 * that the activation fragment was opened with.
 */
package com.welvalia.m7trf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.welvalia.m7trf.controllers.activities.AuthenticationActivity;
import com.welvalia.m7trf.controllers.activities.CityActivity;
import com.welvalia.m7trf.controllers.activities.HomeActivity;
import com.welvalia.m7trf.controllers.fragments.authentication.AccountActivation;
import com.welvalia.m7trf.controllers.fragments.authentication.ResetPassword;
import com.welvalia.m7trf.models.User;
import com.welvalia.m7trf.utils.Utils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Jobs 2, 3 and 4: sign in, sign up with activation, forgot and reset password. */
public class AuthenticationTest extends AppTest {

    AuthenticationActivity screen = launch(AuthenticationActivity.class, new Intent()).get();
    /**
     * Declared after screen, so requests queued while the activity was being set up are not
     * recorded; only those caused by the test's own actions count.
     */
    List<Request<?>> sent = requests(RequestQueue.RequestEvent.REQUEST_QUEUED);

    /** A password travels in the request's body, never in its address, which servers and proxies log. */
    void assertNoAddressHolds(String password) {
        // A plain substring match over each recorded URL, path and query alike.
        assertTrue(sent.stream().noneMatch(request -> request.getUrl().contains(password)));
    }

    void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    boolean shown(String message) {
        // The error line is matched whole: the err string, a colon and a space, then the message.
        // Hidden views are skipped by texts.
        return texts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.err) + ": " + message);
    }

    void awaitHome() {
        idleUntil("home", () -> {
            // peek leaves the intent in place, so the check can run on every poll without
            // consuming it.
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(HomeActivity.class.getName());
        });
    }

    Fragment shownFragment() {
        return screen.getSupportFragmentManager().findFragmentById(R.id.authentication_container);
    }

    /** Enters the code the activation screen was opened with, as the user reads it from the email. */
    void enterCode() {
        idleUntil("activation screen", () -> shownFragment() instanceof AccountActivation);
        // The code comes from the fragment's arguments and needs at least four characters, one per
        // field in order; for example, 4821 puts 4, 8, 2 and 1 into the four inputs.
        String code = shownFragment().getArguments().getString("code");
        type(R.id.account_activation_input1_et, code.substring(0, 1));
        type(R.id.account_activation_input2_et, code.substring(1, 2));
        type(R.id.account_activation_input3_et, code.substring(2, 3));
        type(R.id.account_activation_input4_et, code.substring(3, 4));
        click(screen.findViewById(R.id.account_activation_send_btn));
    }

    @Test
    public void signInOpensHomeWithTheSessionSaved() {
        type(R.id.sign_in_email_et, "client@example.com");
        type(R.id.sign_in_password_et, "secret1");
        click(screen.findViewById(R.id.sign_in_btn));
        awaitHome();
        // The session read back through Utils must hold the email that was just typed.
        assertEquals("client@example.com", Utils.getUserSession(screen).getEmail());
        assertTrue(sentTo(sent, "login"));
        assertNoAddressHolds("secret1");
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        // Asks the server itself for its bad-password message, so the expected text follows the
        // seed; the empty, non-null body makes call send a POST.
        String message = call("login?email=client@example.com&password=nope", "").get("msg").getAsString();
        type(R.id.sign_in_email_et, "client@example.com");
        type(R.id.sign_in_password_et, "nope");
        click(screen.findViewById(R.id.sign_in_btn));
        idleUntil("error snackbar", () -> shown(message));
        // A failed sign-in must leave no session behind.
        assertNull(Utils.getUserSession(screen));
    }

    @Test
    public void emptyFieldIsRefused() {
        type(R.id.sign_in_email_et, "client@example.com");
        click(screen.findViewById(R.id.sign_in_btn));
        // Asserted straight after the click, which idles the main looper only once, so the refusal
        // must come from the screen's own check and not from a server answer.
        assertTrue(shown(screen.getString(R.string.input_required_mass)));
    }

    @Test
    public void signUpThenActivateWithTheCode() {
        click(screen.findViewById(R.id.sign_in_sign_up_tv));
        type(R.id.sign_up_name_et, "Sara Ahmed");
        type(R.id.sign_up_phone_et, "0501234567");
        type(R.id.sign_up_email_et, "sara@example.com");
        type(R.id.sign_up_password_et, "pass123");

        click(screen.findViewById(R.id.sign_up_city_tv));
        // The city field starts CityActivity for a result. Robolectric does not run started
        // activities, so the test launches that screen itself with the same intent.
        ShadowActivity.IntentForResult cityRequest = shadowOf(screen).getNextStartedActivityForResult();
        ActivityController<CityActivity> city = launch(CityActivity.class, cityRequest.intent);
        idleUntil("cities", () -> city.get().findViewById(R.id.cities_name_tv) != null);
        // findViewById returns the first matching row, so the first city listed is picked.
        click(city.get().findViewById(R.id.cities_name_tv));
        ShadowActivity cityShadow = shadowOf(city.get());
        // The city screen must finish with result code 2; the sign-up screen then gets that code
        // and the result intent through receiveResult.
        assertEquals(2, cityShadow.getResultCode());
        shadowOf(screen).receiveResult(cityRequest.intent, cityShadow.getResultCode(), cityShadow.getResultIntent());

        click(screen.findViewById(R.id.sign_up_btn));
        enterCode();
        awaitHome();
        User user = Utils.getUserSession(screen);
        assertEquals("sara@example.com", user.getEmail());
        // The city saved in the session must be the address extra that the city screen returned.
        assertEquals(cityShadow.getResultIntent().getStringExtra("address"), user.getCity());
    }

    @Test
    public void signUpNeedsACity() {
        click(screen.findViewById(R.id.sign_in_sign_up_tv));
        type(R.id.sign_up_name_et, "Sara Ahmed");
        type(R.id.sign_up_phone_et, "0501234567");
        type(R.id.sign_up_email_et, "sara@example.com");
        type(R.id.sign_up_password_et, "pass123");
        // Every field but the city is filled, so the required-field message must come from the
        // missing city alone.
        click(screen.findViewById(R.id.sign_up_btn));
        assertTrue(shown(screen.getString(R.string.input_required_mass)));
    }

    @Test
    public void forgotPasswordThenSignedInWithTheNewOne() throws Exception {
        click(screen.findViewById(R.id.sign_in_forgot_password_tv));
        type(R.id.forgot_password_email_et, "client@example.com");
        click(screen.findViewById(R.id.forgot_password_send_btn));
        // The reset flow goes through the activation screen, and its code must be entered before
        // the new-password screen appears.
        enterCode();
        idleUntil("reset screen", () -> shownFragment() instanceof ResetPassword);
        type(R.id.reset_password_et, "newpass9");
        click(screen.findViewById(R.id.reset_password_send_btn));
        awaitHome();
        assertEquals("client@example.com", Utils.getUserSession(screen).getEmail());
        // The server must now accept the new password, which shows the reset reached it and not
        // only the session.
        assertTrue(call("login?email=client@example.com&password=newpass9", "").get("status").getAsBoolean());
        assertTrue(sentTo(sent, "reset_password"));
        assertNoAddressHolds("newpass9");
    }
}
