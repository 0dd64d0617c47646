/*
 * Lets the user pick a worker from a list loaded for the service id and rate passed in the intent.
 * onCreate sets up the toolbar and list, then asks ApiUtils for workers while a progress dialog
 * shows. The list arrives as an ArrayList event on EventBus and becomes an adapter whose item
 * clicks call onClick. Choosing a worker returns its id and name to the caller with result code 5
 * and closes the screen.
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
import android.widget.TextView;

import com.welvalia.m7trf.Application;
import com.welvalia.m7trf.R;
import com.welvalia.m7trf.models.AllWorkersModel;
import com.welvalia.m7trf.utils.Utils;
import com.welvalia.m7trf.views.AllWorkersAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AllWorkersActivity extends AppCompatActivity implements AllWorkersAdapter.ItemClickListener {

    private TextView emptyContainer;
    private Toolbar toolbar;
    private TextView title;
    private RecyclerView recyclerView;
    private AllWorkersAdapter workersAdapter;

    /**
     * Both come from intent extras and stay 0 when missing; they are the filters sent with every
     * load, including the repeat in onResume.
     */
    private int serviceId = 0;
    private int rate = 0;

    private Dialog progressDialog;

    void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        recyclerView = (RecyclerView) findViewById(R.id.all_workers_recycler);
        emptyContainer = (TextView) findViewById(R.id.empty_message_tv);
    }

    void setupViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        title.setText(R.string.select_worker);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        if (getIntent() != null)    {
            serviceId = getIntent().getIntExtra("serviceId", 0);
            rate = getIntent().getIntExtra("rate", 0);
        }
    }

    void setupListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    void loadWorkers()  {
        progressDialog = Utils.showProgressDialog(this);
        Application.getInstance().getApiUtils().getWorkers(serviceId, rate);
    }

    @Override
    public void onClick(int id, String name) {
        // The caller reads the extras id and name; result code 5 is set instead of RESULT_OK, so
        // the caller has to check for 5.
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        setResult(5, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_workers);

        bindViews();
        setupViews();
        setupListeners();
        loadWorkers();
    }

    /**
     * EventBus matches on the erased class ArrayList, so any ArrayList posted while this activity
     * is registered arrives here. A non-empty list gets a new adapter with this activity as click
     * listener. An empty one hides the list and shows the empty message, and null only closes the
     * dialog.
     */
    @Subscribe
    public void onDataEvent(ArrayList<AllWorkersModel> data)    {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        if (data != null)   {
            if (data.size() > 0)    {
                workersAdapter = new AllWorkersAdapter(this, data);
                recyclerView.setAdapter(workersAdapter);
                workersAdapter.setClickListener(this);
            } else  {
                recyclerView.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void onErrorEvent(Integer message) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private EventBus bus = EventBus.getDefault();
    private boolean reload;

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
            // Closes the stale dialog before loadWorkers opens a new one and stores it in the
            // field.
            progressDialog.dismiss();
            loadWorkers();
        }
    }
}
