/*
 * Offers a fixed list of three service-quality choices in a full-size popup window and returns the
 * one tapped. loadQualities builds the list in code and binds it to the adapter. The adapter's
 * click callback passes back a label and a rate number. onClick puts both in the result under code
 * 4 and closes the screen. A touch outside the window also closes it, without setting a result.
 */
package com.welvalia.m7trf.controllers.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvalia.m7trf.R;
import com.welvalia.m7trf.models.ServiceQualityModel;
import com.welvalia.m7trf.views.ServiceQualityAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ServiceQualityActivity extends AppCompatActivity implements ServiceQualityAdapter.ItemClickListener {

    private EventBus bus = EventBus.getDefault();

    private Dialog progressDialog;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private TextView title, emptyContainer;
    private ServiceQualityAdapter adapter;
    private ArrayList<ServiceQualityModel> itemData;

    /**
     * Copies the current window attributes first so that only the width and height change, then
     * sets both to fill the screen.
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
        recyclerView = (RecyclerView) findViewById(R.id.service_quality_recycler);
        emptyContainer = (TextView) findViewById(R.id.empty_message_tv);
    }

    void setupViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        title.setText(R.string.service_quality);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * The labels are fixed strings shown in list order. The rate number passed to onClick comes
     * from the adapter, not from this list.
     */
    void loadQualities() {
        itemData = new ArrayList<>();
        itemData.add(new ServiceQualityModel("\u0645\u0645\u062a\u0627\u0632\u0629 (\u0645\u0632\u0648\u062f \u062e\u062f\u0645\u0629 4 \u0646\u062c\u0648\u0645)"));
        itemData.add(new ServiceQualityModel("\u062c\u064a\u062f\u0629 \u062c\u062f\u0627\u064e (\u0645\u0632\u0648\u062f \u062e\u062f\u0645\u0629 3 \u0646\u062c\u0648\u0645)"));
        itemData.add(new ServiceQualityModel("\u062c\u064a\u062f\u0629 (\u0645\u0632\u0648\u062f \u062e\u062f\u0645\u0629 2 \u0646\u062c\u0648\u0645)"));
        adapter = new ServiceQualityAdapter(this, itemData);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_service_quality);
        setFinishOnTouchOutside(true);

        expandWindow();
        bindViews();
        setupViews();
        loadQualities();

    }

    /**
     * The caller receives result code 4, with the label under "quality" and the number under
     * "rate".
     */
    @Override
    public void onClick(String serviceQuality, int rate) {
        Intent intent = new Intent();
        intent.putExtra("quality", serviceQuality);
        intent.putExtra("rate", rate);
        setResult(4, intent);
        finish();
    }
}
