/*
 * Collects a service reservation and submits it as an order, either to a worker the user picks or
 * to a random worker. The fields are date, time, city, area, quality, price, map location and an
 * optional image. Each picker writes its result into static fields of InternalOrderModel and turns
 * its button's icon green. The send button runs validateOrderInputs, then a dialog either sends a
 * random order at once or opens AllWorkersActivity, whose result (code 5) sends the order to that
 * worker. Order responses come back as EventBus events, which are delivered only between onResume
 * and onPause. Because the model fields are static, their values outlive this activity instance.
 */
package com.welvalia.m7trf.controllers.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.welvalia.m7trf.Application;
import com.welvalia.m7trf.R;
import com.welvalia.m7trf.models.InternalOrderModel;
import com.welvalia.m7trf.models.User;
import com.welvalia.m7trf.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class InternalReservationActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener{

    private String screenTitle = "";
    private Toolbar toolbar;
    private TextView titleTv;
    private TextView workerNameTv, serviceTypeTv;
    private Button timeBtn, dateBtn, cityBtn, areaBtn, qualityBtn;
    /**
     * Request codes matched in onActivityResult for gallery results. They are not final because
     * openMediaPicker overwrites them with the code it was given. The image code's default of 2 is
     * the same number the city screen uses.
     */
    private static int REQUEST_TAKE_GALLERY_VIDEO = 1;
    private static int REQUEST_TAKE_GALLERY_IMAGE = 2;
    private Button imageBtn,videoBtn,sendBtn;
    private File imageHolder,video;
    private EditText videoUrlEt,descriptionEt;
    private Button locationBtn;
    /**
     * Request code that onActivityResult matches for PlacePicker results.
     */
    private int PLACE_PICKER_REQUEST = 100;
    /**
     * Read once when the activity is constructed, so the date and time dialogs open on that moment
     * rather than on the time of the tap.
     */
    private Calendar calendar = Calendar.getInstance();
    private DatePickerDialog datePicker;
    /**
     * Shown while an order request is in flight and dismissed by either EventBus handler.
     */
    private Dialog progressDialog;
    private User user;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Default bus, registered in onResume and unregistered in onPause, so order events reach this
     * activity only while it is resumed.
     */
    private EventBus bus = EventBus.getDefault();

    /**
     * Writes the picked date as year-month-day, with the zero-based month shifted up by one and no
     * zero padding, to both the button and the model. For example, month index 0 and day 5 end in
     * "-1-5".
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            view.setMinDate(System.currentTimeMillis() - 1000);
            dateBtn.setText(year+"-"+(month+1)+"-"+day);
            setButtonStatus(dateBtn,true);
            InternalOrderModel.date = year+"-"+(month+1)+"-"+day;

        }
    };

    /**
     * The label shows the 0 to 23 hour with an AM or PM suffix, while the model keeps only
     * hour:minute. For example, 14 and 5 give "14:5 PM" on the button and "14:5" in the model,
     * with minutes unpadded.
     */
    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String AM_PM ;
            if(hourOfDay < 12) {
                AM_PM = getString(R.string.time_picker_am);
            } else {
                AM_PM = getString(R.string.time_picker_pm);
            }
            timeBtn.setText(hourOfDay+":"+minute+" "+AM_PM);
            setButtonStatus(timeBtn,true);
            InternalOrderModel.time = hourOfDay+":"+minute;

        }
    };

    /**
     * Builds and shows a full-width success dialog with a transparent window background that
     * cannot be cancelled. Its only button finishes the activity, so leaving the dialog also
     * leaves the screen.
     */
    private Dialog successDialogAlert() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.success_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Button confirmBtn = (Button) dialog.findViewById(R.id.custom_dialog_delete_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
        return dialog;
    }

    /**
     * Opens the gallery for an image when mediaType is 1 and for a video otherwise. On API 23 and
     * above it first checks storage read permission and asks for it with request code 11. If
     * permission is missing, it records requestCode in the matching static field and returns
     * without opening anything. For example, mediaType 1 with permission granted calls
     * Utils.pickImage(this, 2) with the default image code.
     */
    void openMediaPicker(final int requestCode, final int mediaType) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.alert)
                            .setMessage(R.string.imagePermissionDenied)
                            .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //Prompt the user once explanation has been shown
                                    ActivityCompat.requestPermissions(InternalReservationActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            11);
                                    // The code is recorded only after the user accepts the
                                    // explanation dialog; dismissing it leaves the old value.
                                    if (mediaType == 1)
                                        REQUEST_TAKE_GALLERY_IMAGE = requestCode;
                                    else
                                        REQUEST_TAKE_GALLERY_VIDEO = requestCode;
                                }
                            })
                            .create()
                            .show();
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            11);
                    if (mediaType == 1)
                        REQUEST_TAKE_GALLERY_IMAGE = requestCode;
                    else
                        REQUEST_TAKE_GALLERY_VIDEO = requestCode;
                }
                // Nothing opens until the permission is granted; the user then taps again.
                return;
            } else {
                //Permission has already been granted
                if (mediaType == 1) {
                    Utils.pickImage(this, requestCode);
                    return;
                }
            }
        } else {
            if (mediaType == 1) {
                Utils.pickImage(this, requestCode);
                return;
            }
        }
        // Reached for any mediaType other than 1, on both API branches, and only when permission
        // is granted or not needed.
        Utils.pickVideo(this, requestCode);
    }

    /**
     * A green check marks a completed input and a red error icon a missing one. The icon sits at
     * the start edge, so it follows the layout direction.
     */
    void setButtonStatus(Button button,boolean status){
        int state =  status ? R.drawable.ic_check_circle_green_500 : R.drawable.ic_error_red;
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(state, 0, 0, 0);
    }

    /**
     * Must run first in onCreate, because the other setup methods use the views and datePicker
     * assigned here. The user session loaded here supplies the user id for both order calls.
     */
    void bindViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTv = (TextView) toolbar.findViewById(R.id.toolbar_title);
        timeBtn = (Button) findViewById(R.id.reservation_time_btn);
        dateBtn = (Button) findViewById(R.id.reservation_date_btn);
        cityBtn = (Button) findViewById(R.id.reservation_city_btn);
        areaBtn = (Button) findViewById(R.id.reservation_area_btn);
        qualityBtn = (Button) findViewById(R.id.reservation_quality_btn);
        locationBtn = (Button) findViewById(R.id.reservation_location_btn);
        workerNameTv = (TextView) findViewById(R.id.reservation_service_worker_name_tv);
        videoBtn = (Button) findViewById(R.id.reservation_video_btn);
        imageBtn = (Button) findViewById(R.id.reservation_image_btn);
        serviceTypeTv = (TextView) findViewById(R.id.reservation_service_type_tv);
        videoUrlEt = (EditText) findViewById(R.id.reservation_video_url_et);
        descriptionEt = (EditText) findViewById(R.id.reservation_service_description_et);
        sendBtn = (Button) findViewById(R.id.reservation_send_btn);
        user = Utils.getUserSession(this);
        // Opens on the date held in calendar; setupToolbar then makes the current moment its
        // earliest selectable date.
        datePicker = new DatePickerDialog(this, android.R.style.Theme_Material_Light_Dialog,
                dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Besides the toolbar, reads serviceTitle and serviceId from the launching intent. serviceId
     * defaults to 0 when absent and is stored in the shared model for the price, worker and order
     * calls.
     */
    void setupToolbar(){
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        datePicker.getDatePicker().setMinDate(System.currentTimeMillis());
        // The worker row is hidden, so a worker can only be chosen through the send flow.
        workerNameTv.setVisibility(View.GONE);
        if (getIntent() != null) {
            screenTitle = getIntent().getStringExtra("serviceTitle");
            InternalOrderModel.serviceId = getIntent().getIntExtra("serviceId",0);
            titleTv.setText(screenTitle);
            serviceTypeTv.setText(getString(R.string.service_type));
        }
    }

    /**
     * Each picker opens a screen for a result with its own request code: 2 city, 3 area, 4
     * quality, 5 workers, 6 prices, and PLACE_PICKER_REQUEST for the map. onActivityResult
     * dispatches on these codes.
     */
    void setupListeners(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        timeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // false asks for a 12-hour display, but the listener still receives the hour of
                // day from 0 to 23.
                new TimePickerDialog(InternalReservationActivity.this, android.R.style.Theme_Material_Light_Dialog,
                        timeSetListener,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        false).show();
            }
        });
        serviceTypeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent priceIntent = new Intent(InternalReservationActivity.this, PricesActivity.class);
                priceIntent.putExtra("parent","reservation");
                priceIntent.putExtra("serviceId",InternalOrderModel.serviceId);
                startActivityForResult(priceIntent, 6);
            }
        });
        dateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePicker.show();
            }
        });
        cityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cityIntent = new Intent(InternalReservationActivity.this,CityActivity.class);
                cityIntent.putExtra("parent","reservation");
                startActivityForResult(cityIntent, 2);
            }
        });
        areaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A cityId of 0 means no city has been chosen yet, and the area screen needs a
                // city id to list areas.
                if(InternalOrderModel.cityId != 0){
                    Intent areaIntent = new Intent(InternalReservationActivity.this,AreaActivity.class);
                    areaIntent.putExtra("id",InternalOrderModel.cityId);
                    startActivityForResult(areaIntent, 3);
                }
                else {
                    Toast.makeText(InternalReservationActivity.this,getString(R.string.select_city_first),Toast.LENGTH_SHORT).show();
                }
            }
        });
        qualityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent qualityIntent = new Intent(InternalReservationActivity.this,ServiceQualityActivity.class);
                startActivityForResult(qualityIntent, 4);
            }
        });
        locationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlacePicker.IntentBuilder intentBuilder = new PlacePicker.IntentBuilder();
                // If Play services are missing or need repair, the exception is printed and no
                // picker opens.
                try {
                    startActivityForResult(intentBuilder.build(InternalReservationActivity.this), PLACE_PICKER_REQUEST);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });
        videoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a fixed toast is shown; this button does not open the video picker.
                Toast.makeText(InternalReservationActivity.this, "لم يتم تفعيل هذه الخدمة بعد", Toast.LENGTH_SHORT).show();
            }
        });
        imageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static field itself is passed, so a permission request stores the same value
                // back into it.
                openMediaPicker(REQUEST_TAKE_GALLERY_IMAGE, 1);
            }
        });
        workerNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent workersIntent = new Intent(InternalReservationActivity.this,AllWorkersActivity.class);
                workersIntent.putExtra("serviceId",InternalOrderModel.serviceId);
                startActivityForResult(workersIntent,5);
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent until every required field is filled; validateOrderInputs marks
                // the missing ones in red.
                if (validateOrderInputs()) {
                    Utils.customDialogAlert(InternalReservationActivity.this, R.string.select_worker_message, R.string.select_worker,
                            R.string.random, new Utils.DialogOnclickListener() {
                        // onFail sends a random-worker order at once, with cityId and rate, and
                        // shows progress until an EventBus event arrives.
                        @Override
                        public void onFail() {// random

                            progressDialog = Utils.showProgressDialog(InternalReservationActivity.this);
                            Application.getInstance().getMakeOrderApi()
                                    .makeRandomOrder(user.getId(), String.valueOf(InternalOrderModel.serviceId)
                                                    , InternalOrderModel.priceId, InternalOrderModel.date, InternalOrderModel.time,  InternalOrderModel.cityId,
                                            InternalOrderModel.area, InternalOrderModel.rate, descriptionEt.getText().toString(),
                                            InternalOrderModel.longitude, InternalOrderModel.latitude, imageHolder, video);
                        }

                        // onSuccess lets the user choose a worker; the order is then sent from
                        // onActivityResult under code 5 with the chosen id.
                        @Override
                        public void onSuccess() {

                            Intent workersIntent = new Intent(InternalReservationActivity.this,AllWorkersActivity.class);
                            workersIntent.putExtra("serviceId",InternalOrderModel.serviceId);
                            workersIntent.putExtra("rate",InternalOrderModel.rate);
                            startActivityForResult(workersIntent,5);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns true only when date, time, both coordinates, city, area and quality are all
     * non-empty. Otherwise it shows a toast and sets each of the six buttons green or red by its
     * own field, so buttons marked red earlier turn green once filled. Price, description and
     * media are not checked. Every checked field must be non-null, since isEmpty is called on
     * each.
     */
    boolean validateOrderInputs(){
        if(InternalOrderModel.date.isEmpty() || InternalOrderModel.time.isEmpty() || InternalOrderModel.longitude.isEmpty()
                || InternalOrderModel.latitude.isEmpty() || InternalOrderModel.city.isEmpty() || InternalOrderModel.area.isEmpty()
                || InternalOrderModel.quality.isEmpty() ){
            Toast.makeText(this, R.string.complete_to_order, Toast.LENGTH_SHORT).show();
            if (InternalOrderModel.date.isEmpty()) {
                setButtonStatus(dateBtn,false);
            }
            else {
                setButtonStatus(dateBtn,true);
            }
            if (InternalOrderModel.time.isEmpty()) {
                setButtonStatus(timeBtn,false);
            } else {
                setButtonStatus(timeBtn,true);
            }
            // The location button turns green only when both latitude and longitude are set.
            if (InternalOrderModel.latitude.isEmpty() || InternalOrderModel.longitude.isEmpty()){
                setButtonStatus(locationBtn,false);
            }
            else {
                setButtonStatus(locationBtn,true);
            }
            if (InternalOrderModel.city.isEmpty()) {
                setButtonStatus(cityBtn,false);
            } else {
                setButtonStatus(cityBtn,true);
            }
            if (InternalOrderModel.quality.isEmpty()) {
                setButtonStatus(qualityBtn,false);
            } else {
                setButtonStatus(qualityBtn,true);
            }
            if (InternalOrderModel.area.isEmpty()) {
                setButtonStatus(areaBtn,false);
            }
            else {
                setButtonStatus(areaBtn,true);
            }
            return false;
        }else
            return true;
    }

    /**
     * Copies the video URL and description text into the model, with empty text staying empty. It
     * is called only after an image result.
     */
    void syncTextInputsToModel(){
        InternalOrderModel.video = (!videoUrlEt.getText().toString().isEmpty()) ? videoUrlEt.getText().toString() : "";
        InternalOrderModel.description = (!descriptionEt.getText().toString().isEmpty()) ? descriptionEt.getText().toString() : "";
    }

    /**
     * Reads the file path from the DATA column of the first row. Returns null when the provider
     * gives back no cursor or no row.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Video.Media.DATA};
        // The DATA column is requested from whichever provider serves the uri. A provider without
        // that column makes getColumnIndexOrThrow throw.
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                return cursor.moveToFirst() ? cursor.getString(column_index) : null;
            } finally {
                // The cursor is closed on the row and no-row returns alike, and also when the
                // column lookup throws.
                cursor.close();
            }
        } else
            return null;
    }

    /**
     * RESULT_OK results are handled for gallery video, gallery image and the place picker. The
     * city (2), area (3), quality (4), price (6) and worker (5) branches sit in the else, so they
     * run only when resultCode is not RESULT_OK, and each one checks data for null. An IOException
     * while reading the image is printed and that result is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if(resultCode == RESULT_OK){
                if (requestCode == REQUEST_TAKE_GALLERY_VIDEO) {
                    Uri selectedImageUri = data.getData();
                    String path = getPath(selectedImageUri);
                    // A null path leaves video and the video button unchanged.
                    if (path == null) {
                        return;
                    }
                    video = new File(path);
                    videoBtn.setText(R.string.video_has_selected);
                    setButtonStatus(videoBtn,true);
                }
                else if (requestCode == REQUEST_TAKE_GALLERY_IMAGE) {
                    // The picked image is copied through a stream into a file by Utils, and the
                    // order calls upload that file.
                    InputStream imageStream = getContentResolver().openInputStream(data.getData());
                    imageHolder = Utils.convertInputStreamToFile(this, imageStream);

                    imageBtn.setText(R.string.image_has_selected);
                    setButtonStatus(imageBtn,true);
                    syncTextInputsToModel();
                }
                else if(requestCode == PLACE_PICKER_REQUEST){
                    Place place = PlacePicker.getPlace(data, this);
                    // Coordinates are stored as decimal strings produced by
                    // String.valueOf(double).
                    InternalOrderModel.latitude = String.valueOf(place.getLatLng().latitude);
                    InternalOrderModel.longitude = String.valueOf(place.getLatLng().longitude);
                    // Only the place's coordinates are stored in the model.
                    locationBtn.setText(R.string.location_selected);
                    setButtonStatus(locationBtn,true);

                }
            }
            else if(requestCode == 2){
                if(data == null){
                    return;
                }
                InternalOrderModel.city = data.getStringExtra("address");
                // cityId defaults to 0 when missing, which keeps the area button blocked.
                InternalOrderModel.cityId = data.getIntExtra("id",0);
                cityBtn.setText(InternalOrderModel.city);
                setButtonStatus(cityBtn,true);
            }
            else if(requestCode == 3){
                if(data == null){
                    return;
                }
                InternalOrderModel.area = data.getStringExtra("area");
                areaBtn.setText(InternalOrderModel.area);
                setButtonStatus(areaBtn,true);
            }
            else if(requestCode == 4){
                if(data == null){
                    return;
                }
                InternalOrderModel.quality = data.getStringExtra("quality");
                // rate is the number sent with random orders; quality is the text sent with worker
                // orders.
                InternalOrderModel.rate = data.getIntExtra("rate",0);
                qualityBtn.setText(InternalOrderModel.quality);
                setButtonStatus(qualityBtn,true);
            }
            else if(requestCode == 6){
                if(data != null){
                    String priceDetails = data.getStringExtra("price");
                    // A missing priceId is stored as the string "0".
                    InternalOrderModel.priceId = String.valueOf(data.getIntExtra("priceId",0));
                    serviceTypeTv.setText(priceDetails);
                    serviceTypeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_circle_green_500,0, 0, 0);
                }
            }
            else if(requestCode == 5){
                if(data != null){
                    // Picking a worker sends the order immediately. Unlike the random call, this
                    // one passes the city name and the quality text instead of cityId and rate.
                    InternalOrderModel.workerId = data.getIntExtra("id",0);
                    progressDialog = Utils.showProgressDialog(InternalReservationActivity.this);

                    Application.getInstance().getMakeOrderApi().
                            makeOrderToSpecificWorker(user.getId(),String.valueOf(InternalOrderModel.workerId),String.valueOf(InternalOrderModel.serviceId),
                                    InternalOrderModel.priceId,InternalOrderModel.date,InternalOrderModel.time,InternalOrderModel.city,
                                    InternalOrderModel.area,InternalOrderModel.quality,descriptionEt.getText().toString(),
                                    InternalOrderModel.longitude,InternalOrderModel.latitude ,imageHolder,video);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Connection failures are only logged, with the message converted through String.valueOf.
        Log.i("location",String.valueOf(connectionResult.getErrorMessage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_internal_reservation);
        // These three setup calls must run in this order, since each uses fields set by the one
        // before.
        bindViews();
        setupToolbar();
        setupListeners();
        // enableAutoManage ties the client to this activity's lifecycle and reports unresolved
        // connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build();
    }

    /**
     * Handles order responses posted as a JSONObject. If "value" is true it shows the success
     * dialog; otherwise it toasts the "cantorder" text and marks the worker row red. getBoolean
     * and getString throw JSONException when their key is missing.
     */
    @Subscribe
    public void onDataEvent(JSONObject jsonObject) throws JSONException {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if(jsonObject.getBoolean("value")){
            successDialogAlert();
        }
        else {
            Toast.makeText(this, jsonObject.getString("cantorder"), Toast.LENGTH_SHORT).show();
            workerNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_error_red, 0, 0, 0);
        }
    }

    /**
     * Any Integer posted while the activity is resumed only closes the progress dialog; no message
     * is shown.
     */
    @Subscribe
    public void onErrorEvent(Integer statusCode) {
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregister EventBus
        if (bus.isRegistered(this)) {
            bus.unregister(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 11: {
                if (grantResults.length > 0) {
                    boolean granted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // register EventBus
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects here and disconnects in onStop, before super.onStop, so the client runs only
        // while the activity is started.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

}
