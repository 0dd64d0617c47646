/*
 * Lists the service types fetched through the services API and opens the prices screen for the one
 * tapped. loadServiceTypes shows a progress dialog and sends the request from onCreate. The reply
 * arrives on the default EventBus as a JSONObject, which onServiceEvent parses with Gson into
 * ServicesModel items for the adapter. A tap starts PricesActivity with the service id and a
 * "settings" parent. onPause records whether a load is still open, and onResume sends it again.
 */
package com.welvalia.m7trf.controllers.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvalia.m7trf.Application;
import com.welvalia.m7trf.R;
import com.welvalia.m7trf.models.ServicesModel;
import com.welvalia.m7trf.utils.Utils;
import com.welvalia.m7trf.views.ServiceTypesAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceTypesActivity extends AppCompatActivity implements ServiceTypesAdapter.ItemClickListener {

    private EventBus bus = EventBus.getDefault();


    private Dialog progressDialog;
    /**
     * Set in onPause when the progress dialog is still showing, and read in onResume to repeat the
     * load.
     */
    private boolean reload;

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private TextView title, emptyContainer;
    private ServiceTypesAdapter typesAdapter;

    void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        recyclerView = (RecyclerView) findViewById(R.id.cities_recycler);
        emptyContainer = (TextView) findViewById(R.id.empty_message_tv);
    }

    void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        title.setText(R.string.prices);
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

    /**
     * The dialog opened here is what onPause checks for, and each event handler closes it.
     */
    void loadServiceTypes() {
        progressDialog = Utils.showProgressDialog(ServiceTypesActivity.this);
        Application.getInstance().getServicesApi().getService();
    }

    /**
     * PricesActivity loads its prices from "serviceId". It is started with startActivity, so no
     * result comes back here.
     */
    @Override
    public void onClick(int serviceId, String name) {
        Intent intent = new Intent(this, PricesActivity.class);
        intent.putExtra("serviceId", serviceId);
        intent.putExtra("parent", "settings");
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_service_types);

        bindViews();
        setupToolbar();
        setupNavigation();
        loadServiceTypes();
    }

    @Subscribe
    public void onServiceEvent(JSONObject servicesJsonObj) throws JSONException {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (servicesJsonObj.getBoolean("value")) {
            Gson gson = new Gson();
            // The array is turned back into a string for Gson, and the TypeToken carries the
            // element type so that the items become ServicesModel objects.
            ArrayList<ServicesModel> servicesModels = gson.fromJson(
                    servicesJsonObj.getJSONArray("services").toString(),
                    new TypeToken<List<ServicesModel>>() {
                    }.getType());
            // An empty list is only logged, and the recycler keeps no adapter.
            if (servicesModels != null) {
                if (servicesModels.size() > 0) {
                    typesAdapter = new ServiceTypesAdapter(ServiceTypesActivity.this, servicesModels);
                    recyclerView.setAdapter(typesAdapter);
                    typesAdapter.setClickListener(ServiceTypesActivity.this);
                } else {
                    Log.i("slider error", "no data");
                }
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
        // The guards prevent a double register, which EventBus rejects. Events posted while paused
        // are not delivered here, so a load still waiting is sent again on resume.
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
        // Dismissed before loadServiceTypes replaces the field with a new dialog.
        if (reload) {
            progressDialog.dismiss();
            loadServiceTypes();
        }
    }
}
