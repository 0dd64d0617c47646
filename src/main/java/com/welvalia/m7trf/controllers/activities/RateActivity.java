/*
 * Collects a star rating, a price and notes for one request and sends them through the rate API.
 * The answer comes back over the default EventBus. The request id comes from the "requestId" extra
 * and the user from the stored session, both read during setup. onDataEvent shows a success or
 * error snackbar for a Boolean result. On success it closes the screen three seconds later. The
 * bus registration spans onResume to onPause.
 */
package com.welvalia.m7trf.controllers.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvalia.m7trf.Application;
import com.welvalia.m7trf.R;
import com.welvalia.m7trf.models.User;
import com.welvalia.m7trf.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RateActivity extends AppCompatActivity {

    private EventBus bus = EventBus.getDefault();

    private Toolbar toolbar;
    public static TextView title;
    CoordinatorLayout snackBarLayout;

    private RatingBar ratingBar;
    private EditText priceEt, notesEt;
    private Button sendBtn;
    /**
     * Holds -1 when the launching intent has no "requestId" extra.
     */
    private int requestId;
    private Dialog progressDialog;
    /**
     * The session user read in bindViews, whose id is sent with each rating.
     */
    private User user;

    void bindViews() {
        snackBarLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        priceEt = (EditText) findViewById(R.id.receipt_price_et);
        notesEt = (EditText) findViewById(R.id.receipt_notes_et);
        ratingBar = (RatingBar) findViewById(R.id.receipt_rating);
        sendBtn = (Button) findViewById(R.id.receipt_send_btn);
        user = Utils.getUserSession(this);
    }

    void setupToolbar() {
        if (getIntent() != null) {
            requestId = getIntent().getIntExtra("requestId", -1);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        title.setText(getString(R.string.rate));
        toolbar.setNavigationIcon(R.drawable.ic_back);
    }

    void setupListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending needs a non-empty price and a star count that getRatingQuality maps to a
                // label. Any rating other than a whole 1 to 5 yields an empty label and shows the
                // error snackbar instead.
                if (priceEt.getText().toString().isEmpty() || getRatingQuality().isEmpty()) {
                    Utils.showCustomSnackBarError(RateActivity.this, getSnackBarLayout(),
                            getString(R.string.err), getString(R.string.enter_rate), null, null);
                } else {
                    Application.getInstance().getRateApi()
                            .rate(user.getId(), requestId, priceEt.getText().toString(),
                                    getRatingQuality(), notesEt.getText().toString());
                }
            }
        });
    }

    /**
     * Compares the float rating with whole numbers and maps each to the text label sent to the
     * server. For example, 4 stars gives "very_good". Any other value, such as 0 or 3.5, gives an
     * empty string.
     */
    String getRatingQuality() {
        String requestQuality = "";
        if (ratingBar.getRating() == 1) {
            requestQuality = "bad";
        } else if (ratingBar.getRating() == 2) {
            requestQuality = "bad";
        } else if (ratingBar.getRating() == 3) {
            requestQuality = "good";
        } else if (ratingBar.getRating() == 4) {
            requestQuality = "very_good";
        } else if (ratingBar.getRating() == 5) {
            requestQuality = "excellent";
        }
        return requestQuality;
    }

    public CoordinatorLayout getSnackBarLayout() {
        return snackBarLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_rate);

        bindViews();
        setupToolbar();
        setupListeners();
    }

    /**
     * Any Integer posted on the bus is taken as an error here, and only the dialog is closed.
     */
    @Subscribe
    public void onErrorEvent(Integer code) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Subscribe
    public void onDataEvent(Boolean value) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (value) {
            Utils.showCustomSnackBar(RateActivity.this, getSnackBarLayout(),
                    getString(R.string.done), getString(R.string.rate_done), null, null);
            // The three-second delay lets the success snackbar show before finish runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },3000);
        } else {
            Utils.showCustomSnackBarError(RateActivity.this, getSnackBarLayout(),
                    getString(R.string.err), getString(R.string.serverError), null, null);
        }
    }

    /**
     * Once unregistered, results posted while the screen is in the background are not delivered to
     * it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (bus.isRegistered(this)) {
            bus.unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }
    }
}
