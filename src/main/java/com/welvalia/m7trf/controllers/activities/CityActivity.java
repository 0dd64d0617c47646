package com.welvalia.m7trf.controllers.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.welvalia.m7trf.Application;
import com.welvalia.m7trf.R;
import com.welvalia.m7trf.models.CitiesModel;
import com.welvalia.m7trf.utils.Utils;
import com.welvalia.m7trf.views.CitiesAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * City picker. It finishes with result code 2, the city's name under "address" and its id under
 * "id".
 */
public class CityActivity extends AppCompatActivity implements CitiesAdapter.ItemClickListener {

    private Toolbar toolbar;
    private TextView title;
    private RecyclerView recyclerView;
    private TextView emptyContainer;
    private Dialog progressDialog;
    private EventBus bus = EventBus.getDefault();
    private boolean reload;

    void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        recyclerView = (RecyclerView) findViewById(R.id.cities_recycler);
        emptyContainer = (TextView) findViewById(R.id.empty_message_tv);
    }

    void setupViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        title.setText(R.string.select_city);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    void loadCities() {
        progressDialog = Utils.showProgressDialog(this);
        Application.getInstance().getApiUtils().getCities();
    }

    @Override
    public void onClick(String cityName, int cityId) {
        Intent intent = new Intent();
        intent.putExtra("address", cityName);
        intent.putExtra("id", cityId);
        setResult(2, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        bindViews();
        setupViews();
        loadCities();
    }

    @Subscribe
    public void onDataEvent(ArrayList<CitiesModel> data) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (data != null) {
            if (data.size() > 0) {
                CitiesAdapter adapter = new CitiesAdapter(this, data);
                recyclerView.setAdapter(adapter);
                adapter.setClickListener(this);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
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
        if (bus.isRegistered(this))
            bus.unregister(this);
        // An answer that comes while paused is not delivered, so a load still waiting is sent
        // again on resume.
        reload = progressDialog != null && progressDialog.isShowing();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!bus.isRegistered(this))
            bus.register(this);
        if (reload) {
            progressDialog.dismiss();
            loadCities();
        }
    }
}
