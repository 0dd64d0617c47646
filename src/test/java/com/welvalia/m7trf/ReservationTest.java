/*
 * Tests for the reservation screen. Each field is filled through a picker started for a result,
 * through date and time dialogs, or through a location result, and a photo can be attached once
 * storage permission is granted. After send, a dialog asks whether to choose a worker: the
 * negative button leaves the worker random, and the positive button opens a worker picker. The
 * tests check the stored order and the uploaded photo, that a timed-out order is not retried, and
 * the screen's refusals. They also check that each picker still fills its list if it is paused
 * while loading. InternalOrderModel keeps its fields statically, so @Before clears them before
 * each test.
 */
package com.welvalia.m7trf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welvalia.m7trf.controllers.activities.AllWorkersActivity;
import com.welvalia.m7trf.controllers.activities.AreaActivity;
import com.welvalia.m7trf.controllers.activities.CityActivity;
import com.welvalia.m7trf.controllers.activities.InternalReservationActivity;
import com.welvalia.m7trf.controllers.activities.PricesActivity;
import com.welvalia.m7trf.controllers.activities.ServiceQualityActivity;
import com.welvalia.m7trf.models.InternalOrderModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** Job 6: book a service, sent to a random or a chosen worker, and the screen's refusals. */
public class ReservationTest extends AppTest {

    /**
     * Set by openService(); answer(), pick() and every screen step read them.
     */
    ActivityController<InternalReservationActivity> controller;
    InternalReservationActivity screen;

    @Before
    public void open() throws Exception {
        // These static fields persist between tests in the same process, so they are cleared
        // before each test.
        InternalOrderModel.priceId = InternalOrderModel.description = InternalOrderModel.date = InternalOrderModel.time = InternalOrderModel.city = "";
        InternalOrderModel.area = InternalOrderModel.quality = InternalOrderModel.longitude = InternalOrderModel.latitude = "";
        InternalOrderModel.cityId = InternalOrderModel.rate = 0;
        client();
    }

    void openService(int id) {
        controller = launch(InternalReservationActivity.class,
                new Intent().putExtra("serviceTitle", "service").putExtra("serviceId", id));
        screen = controller.get();
    }

    /** The tapped row of a picker: the clickable view around the text shown. */
    static View row(Activity picker, String text) {
        // Takes the first view whose text matches, then climbs to the nearest ancestor with a
        // click listener; null when nothing matches.
        ArrayList<View> found = new ArrayList<>();
        picker.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.isEmpty() ? null : found.get(0);
        while (view != null && !view.hasOnClickListeners())
            view = (View) view.getParent();
        return view;
    }

    /** Answers the picker the screen just opened by tapping the row showing the text, once loaded. */
    Activity answer(Class<? extends Activity> picker, String text) {
        // The screen's next started-for-result intent must target the picker. The screen is paused
        // while the picker is on top, the picker is launched with that same intent, and a row is
        // tapped once loaded. The picker's result code and intent are then handed back before the
        // screen resumes, and the picker is returned so callers can inspect it.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(picker.getName(), request.intent.getComponent().getClassName());
        controller.pause();
        ActivityController<? extends Activity> opened = launch(picker, request.intent);
        idleUntil(text, () -> row(opened.get(), text) != null);
        click(row(opened.get(), text));
        opened.pause();
        shadowOf(screen).receiveResult(request.intent, shadowOf(opened.get()).getResultCode(),
                shadowOf(opened.get()).getResultIntent());
        controller.resume();
        return opened.get();
    }

    void pick(int button, Class<? extends Activity> picker, String text) {
        click(screen.findViewById(button));
        answer(picker, text);
    }

    /** Fills in everything but the place, with the city and area العليا of الرياض. */
    void fillIn(String price, String quality, int year, int month, int day, int hour, int minute) {
        pick(R.id.reservation_service_type_tv, PricesActivity.class, price);
        pick(R.id.reservation_city_btn, CityActivity.class, "الرياض");
        pick(R.id.reservation_area_btn, AreaActivity.class, "العليا");
        pick(R.id.reservation_quality_btn, ServiceQualityActivity.class, quality);
        click(screen.findViewById(R.id.reservation_date_btn));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month - 1 is passed; January 5 2030 arrives as
        // (2030, 0, 5) and is stored as "2030-01-05".
        shadowOf(date).getOnDateSetListenerCallback().onDateSet(date.getDatePicker(), year, month - 1, day);
        assertTrue("a later date can still be picked", date.getDatePicker().getMaxDate() > System.currentTimeMillis());
        click(screen.findViewById(R.id.reservation_time_btn));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is set on the dialog and confirmed with its positive button, so the screen
        // reads it as it would after a real tap.
        time.updateTime(hour, minute);
        click(time.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    void placeAndSend(String description) {
        click(screen.findViewById(R.id.reservation_location_btn));
        // Answers the location request with RESULT_OK and latitude and longitude extras.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 24.71).putExtra("longitude", 46.67));
        ((EditText) screen.findViewById(R.id.reservation_service_description_et)).setText(description);
        click(screen.findViewById(R.id.reservation_send_btn));
    }

    /** Taps the worker question's button: positive chooses a worker, negative leaves it random. */
    static void choose(int button) {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
    }

    static boolean successShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The success dialog is recognised by its custom_dialog_delete_btn view.
        return dialog.isShowing() && dialog.findViewById(R.id.custom_dialog_delete_btn) != null;
    }

    static JsonArray orders() throws Exception {
        return call("orders?client_id=1", null).getAsJsonArray("data");
    }

    static List<String> values(JsonObject order, String... keys) {
        List<String> values = new ArrayList<>();
        for (String key : keys)
            values.add(order.get(key).getAsString());
        return values;
    }

    @Test
    public void bookingToARandomWorkerIsStored() throws Exception {
        // Records every request queued from here on, so the make_order request can be found
        // afterwards.
        List<Request<?>> sent = requests(RequestQueue.RequestEvent.REQUEST_QUEUED);
        openService(1);
        fillIn("تنظيف فيلا", "4 نجوم", 2030, 1, 5, 9, 5);
        click(screen.findViewById(R.id.reservation_image_btn));
        // Before the permission is granted, the image button only asks for it and starts no
        // picker. Once granted, a second click starts the picker, and the photo URI is registered
        // on the content resolver so its bytes read as "photo".
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        assertNull("no picker before storage is allowed", shadowOf(screen).getNextStartedActivityForResult());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(screen.findViewById(R.id.reservation_image_btn));
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream("photo".getBytes()));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(photo));
        assertEquals(screen.getString(R.string.image_has_selected), text(screen, R.id.reservation_image_btn));
        placeAndSend("three rooms & a hall");
        // The negative button leaves the worker random.
        choose(DialogInterface.BUTTON_NEGATIVE);
        idleUntil("success dialog", ReservationTest::successShown);

        JsonArray orders = orders();
        // The fixture holds three orders, so the new one is at index 3. The date and time are
        // zero-padded, so 9:05 is stored as "09:05", and a random worker is stored with the
        // unassigned text.
        assertEquals(4, orders.size());
        assertEquals(Arrays.asList("تنظيف فيلا", "لم يحدد بعد", "2030-01-05", "09:05", "الرياض", "العليا", "three rooms & a hall", "pending"),
                values(orders.get(3).getAsJsonObject(), "type", "workerName", "date", "time", "city", "area", "description", "status"));
        // The upload is fetched from the server's images path, built by replacing "api/" in the
        // base URL, and must contain the bytes sent.
        try (Scanner upload = new Scanner(new URL(server.baseUrl().replace("api/", "images/uploads/order_4_1.png")).openStream())) {
            assertEquals("photo", upload.next());
        }
        Request<?> order = sent.stream().filter(request -> request.getUrl().contains("/api/make_order")).findFirst().get();
        // retry() throwing on the first timeout means the retry policy allows no second attempt.
        assertThrows("a timed-out order is not sent twice", TimeoutError.class, () -> order.getRetryPolicy().retry(new TimeoutError()));
    }

    @Test
    public void bookingToAChosenWorkerCarriesTheDescription() throws Exception {
        openService(3);
        fillIn("تركيب إنارة", "3 نجوم", 2030, 2, 20, 16, 30);
        placeAndSend("hall lights + 2 lamps #3");
        choose(DialogInterface.BUTTON_POSITIVE);
        // The worker picker for service 3 lists exactly one worker, and the order stores that
        // worker's name.
        Activity workers = answer(AllWorkersActivity.class, "محمد القحطاني");
        assertEquals(Arrays.asList("محمد القحطاني"), texts(workers.findViewById(R.id.all_workers_recycler)));
        idleUntil("success dialog", ReservationTest::successShown);

        JsonObject order = orders().get(3).getAsJsonObject();
        assertEquals(Arrays.asList("تركيب إنارة", "محمد القحطاني", "hall lights + 2 lamps #3", "الرياض", "العليا"),
                values(order, "type", "workerName", "description", "city", "area"));
    }

    @Test
    public void busyWorkerShowsTheServersRefusal() throws Exception {
        // Asks the server directly to book worker 101 at 2024-06-10 10:00 to get its refusal text,
        // then books the same slot through the screen. The screen must show that text as a toast,
        // and the order count must stay at three.
        String refusal = call("make_order?client_id=1&worker_id=101&date=2024-06-10&time=10:00", "").get("cantorder").getAsString();
        openService(1);
        fillIn("تنظيف شقة", "4 نجوم", 2024, 6, 10, 10, 0);
        placeAndSend("");
        choose(DialogInterface.BUTTON_POSITIVE);
        answer(AllWorkersActivity.class, "أحمد الحربي");
        idleUntil("refusal", () -> refusal.equals(lastToast()));
        assertEquals(3, orders().size());
    }

    @Test
    public void missingPlaceIsRefusedWithoutARequest() throws Exception {
        openService(1);
        fillIn("تنظيف شقة", "4 نجوم", 2030, 1, 5, 9, 5);
        // Without a place, sending shows a toast, opens no worker question and stores nothing.
        click(screen.findViewById(R.id.reservation_send_btn));
        assertEquals(screen.getString(R.string.complete_to_order), lastToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        settle();
        assertEquals(3, orders().size());
    }

    /** Opens the picker, pauses it until its list's answer has come and gone, then resumes it. */
    void loadsAfterAPause(Class<? extends Activity> picker, Intent intent, String text) {
        // Records finished requests from here on; the launch and pause happen inside the lock so
        // the list's answer arrives only after the pause. Once an answer has finished, the picker
        // is resumed and must still show the row, then is paused again.
        List<Request<?>> answered = requests(RequestQueue.RequestEvent.REQUEST_FINISHED);
        ActivityController<? extends Activity> opened;
        synchronized (server) { // the stand-in answers once the picker is paused
            opened = launch(picker, intent);
            opened.pause();
        }
        idleUntil("answer while paused", () -> !answered.isEmpty());
        opened.resume();
        idleUntil(text, () -> row(opened.get(), text) != null);
        opened.pause();
    }

    @Test
    public void pickerLeftWhileLoadingLoadsOnReturn() {
        // Runs each picker with the extras it needs: the area picker takes city id 1, and the
        // prices picker is told it was opened from the reservation flow.
        loadsAfterAPause(CityActivity.class, new Intent(), "الرياض");
        loadsAfterAPause(AreaActivity.class, new Intent().putExtra("id", 1), "العليا");
        loadsAfterAPause(PricesActivity.class, new Intent().putExtra("serviceId", 1).putExtra("parent", "reservation"), "تنظيف شقة");
        loadsAfterAPause(AllWorkersActivity.class, new Intent().putExtra("serviceId", 1), "أحمد الحربي");
    }

    @Test
    public void areaNeedsACityFirst() {
        openService(1);
        // Without a city, the area button shows a toast and starts no picker.
        click(screen.findViewById(R.id.reservation_area_btn));
        assertEquals(screen.getString(R.string.select_city_first), lastToast());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }
}
