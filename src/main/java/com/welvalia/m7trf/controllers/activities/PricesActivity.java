/*
 * Shows the prices for one service and hands the tapped price back to the screen that opened it.
 * The prices are fetched through the API helper and arrive on the default EventBus as a list of
 * PricesModel. onCreate sizes the window, binds views, reads the "parent" and "serviceId" extras
 * and starts the load. onDataEvent or onErrorEvent then closes the progress dialog. The bus
 * registration spans onResume to onPause, and the reload flag carries an unanswered load across a
 * pause so it is sent again. A result with code 1 from another screen swaps the service id and
 * reloads.
 */
package com.welvalia.m7trf.controllers.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welvalia.m7trf.Application;
import com.welvalia.m7trf.R;
import com.welvalia.m7trf.models.PricesModel;
import com.welvalia.m7trf.utils.Utils;
import com.welvalia.m7trf.views.PricesAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PricesActivity extends AppCompatActivity implements PricesAdapter.ItemClickListener {

    private EventBus bus = EventBus.getDefault();


    /**
     * Replaced by the "parent" extra in setupViews, and compared in onClick to decide what a tap
     * does.
     */
    private String parent = "";
    /**
     * The service whose prices are shown. It is kept so that onResume can repeat the same request,
     * and onActivityResult can change it.
     */
    private int serviceId = 0;

    private Dialog progressDialog;
    /**
     * Set in onPause when the progress dialog is still open, which means no answer had arrived
     * before the pause.
     */
    private boolean reload;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private TextView title;
    private PricesAdapter adapter;
    private TextView emptyContainerTv;

    private EditText pricesEt;

    /**
     * The dialog opened here marks a pending load. Both event handlers dismiss it, and onPause
     * checks whether it is still showing.
     */
    void loadServices(int serviceId) {
        progressDialog = Utils.showProgressDialog(PricesActivity.this);
        Application.getInstance().getApiUtils().getServices(serviceId);
    }

    /**
     * Copies the current window attributes first so that only the width and height change, then
     * makes both fill the screen.
     */
    void expandWindow() {
        //FULLSCREEN MODE
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        emptyContainerTv = (TextView) findViewById(R.id.empty_message_tv);
        recyclerView = (RecyclerView) findViewById(R.id.prices_recycler);
        pricesEt = (EditText) findViewById(R.id.prices_et);
    }

    void setupViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        title.setText(getString(R.string.service_type));
        // The service id falls back to 0 when the extra is absent, and the first load starts here.
        if (getIntent() != null) {
            parent = getIntent().getStringExtra("parent");
            serviceId = getIntent().getIntExtra("serviceId", 0);
            loadServices(serviceId);
        }
        toolbar.setNavigationIcon(R.drawable.ic_back);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    void setupNavigation() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 with a data intent reloads. The new id comes from the "id" extra and
        // falls back to 0.
        if (resultCode == 1) {
            if (data != null) {
                serviceId = data.getIntExtra("id", 0);
                loadServices(serviceId);
            }
        }
    }

    @Override
    public void onClick(String price, int priceId) {
        // For a "reservation" caller, the chosen price text and id go back under result code 6 in
        // the "price" and "priceId" extras, and the screen closes.
        if (parent.equals("reservation")) {
            Intent intent = new Intent();
            intent.putExtra("price", price);
            intent.putExtra("priceId", priceId);
            setResult(6, intent);
            finish();
        } else if (parent.equals("settings")) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_prices);
        // A touch outside the window closes the screen.
        setFinishOnTouchOutside(true);

        expandWindow();
        bindViews();
        setupViews();
        setupNavigation();

    }

    /**
     * EventBus matches subscribers by the event's class, and generics are erased at runtime. So
     * any ArrayList posted while this screen is registered arrives here.
     */
    @Subscribe
    public void onDataEvent(ArrayList<PricesModel> pricesModels) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // A null list leaves the views unchanged, while an empty list hides the recycler and shows
        // the empty message.
        if (pricesModels != null) {
            if (pricesModels.size() > 0) {
                // A new adapter is built for each result, and its click listener is set so that
                // taps reach onClick.
                adapter = new PricesAdapter(this, pricesModels);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                adapter.setItemClickListener(this);
                recyclerView.setVisibility(View.VISIBLE);
                emptyContainerTv.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyContainerTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void onErrorEvent(Integer code) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The isRegistered checks keep pause/resume cycles from registering twice, which EventBus
        // rejects. Events posted while paused are not delivered here, so a load still waiting is
        // sent again on resume.
        if (bus.isRegistered(this)) {
            bus.unregister(this);
        }
        reload = progressDialog != null && progressDialog.isShowing();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }
        // The old dialog is dismissed first, because loadServices opens a new one and overwrites
        // the field.
        if (reload) {
            progressDialog.dismiss();
            loadServices(serviceId);
        }
    }
}
