/*
 * Shows the areas of one city for the user to choose from, in a window stretched to fill the
 * screen that also finishes on a touch outside it. The city id comes from the intent's id extra,
 * and setupViews starts the load at once. The list comes back as an ArrayList event on EventBus.
 * Choosing an area returns its name string in the area extra with result code 3.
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
import android.widget.TextView;

import com.welvalia.m7trf.Application;
import com.welvalia.m7trf.R;
import com.welvalia.m7trf.models.AreaModel;
import com.welvalia.m7trf.utils.Utils;
import com.welvalia.m7trf.views.AreaAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AreaActivity extends AppCompatActivity implements AreaAdapter.ItemClickListener {

    private RecyclerView recyclerView;
    private AreaAdapter adapter;
    private TextView title;
    private Toolbar toolbar;
    private TextView emptyContainer;

    private ArrayList<AreaModel> itemData;

    private Dialog progressDialog;
    /**
     * Kept so onResume can repeat the same request; it is 0 when the intent carries no id.
     */
    private int cityId = 0;

    void loadAreas(int cityId)  {
        progressDialog = Utils.showProgressDialog(this);
        Application.getInstance().getApiUtils().getAreas(cityId);
    }

    void setupWindow()   {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = this.getWindow();
        // Starts from the current attributes so only width and height change; setting both to
        // MATCH_PARENT makes the window fill the screen whatever size the theme gives it.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    void bindViews()  {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        recyclerView = (RecyclerView) findViewById(R.id.area_recycler);
        emptyContainer = (TextView) findViewById(R.id.empty_message_tv);
    }

    void setupViews()   {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        title.setText(R.string.select_area);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        // The load is started here, during onCreate; its answer is handled by onDataEvent only
        // while the activity is registered on the bus, from onResume to onPause.
        if (getIntent() != null)    {
            cityId = getIntent().getIntExtra("id", 0);
            loadAreas(cityId);
        }
    }

    @Override
    public void onClick(String area) {
        // Only the area string goes back, not an id; callers check for result code 3.
        Intent intent = new Intent();
        intent.putExtra("area", area);
        setResult(3, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_area);
        setFinishOnTouchOutside(true);
        setupWindow();

        bindViews();
        setupViews();


    }

    /**
     * Any ArrayList posted while this activity is registered arrives here, since EventBus matches
     * on the erased class. A non-empty list gets an adapter with this activity as click listener;
     * an empty one swaps the list for the empty message.
     */
    @Subscribe
    public void onDataEvent(ArrayList<AreaModel> data)   {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();


        if (data != null)   {
            if (data.size() > 0) {
                adapter = new AreaAdapter(data, this);
                recyclerView.setAdapter(adapter);
                adapter.setClickListener(this);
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
            progressDialog.dismiss();
            loadAreas(cityId);
        }
    }
}
