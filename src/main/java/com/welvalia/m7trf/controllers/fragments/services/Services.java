/*
 * Shows a grid of services under an image slider that moves on its own. View creation sets up the
 * grid and the slider, starts a timer that advances the slider every five seconds, requests both
 * the slider images and the services, and also asks for the device token. Answers come over the
 * shared EventBus: slider images as a list, and services as a JSON object. NUM_PAGES and
 * currentPage are static, so every instance shares them, and both the timer's posts and the page
 * listener use them. The timer is cancelled in onDestroyView.
 */
package com.welvalia.m7trf.controllers.fragments.services;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvalia.m7trf.Application;
import com.welvalia.m7trf.R;
import com.welvalia.m7trf.models.ServiceSliderModel;
import com.welvalia.m7trf.models.ServicesModel;
import com.welvalia.m7trf.utils.SpacesItemDecoration;
import com.welvalia.m7trf.utils.firebase.FirebaseDeviceToken;
import com.welvalia.m7trf.views.ImageSliderAdapter;
import com.welvalia.m7trf.views.ServicesAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Services extends Fragment
{
    private RecyclerView recyclerView;
    private ServicesAdapter servicesAdapter;

    private EventBus bus = EventBus.getDefault();

    /**
     * Created in startAutoSlide on the thread running onCreateView; the timer thread posts update
     * to it.
     */
    private Handler handler;
    private Runnable update;
    private Timer timer;

    private ArrayList<ServiceSliderModel> imagesArray;
    private ImageSliderAdapter imageAdapter;
    private ViewPager mViewPager;
    /**
     * Number of slider pages, taken from the latest non-empty slider list; it stays 0 until one
     * arrives.
     */
    private static int NUM_PAGES = 0;
    /**
     * Index of the next page to show; update advances it and the page listener resyncs it.
     */
    private static int currentPage = 0;

    private void initViews(View view)
    {
        mViewPager = (ViewPager) view.findViewById(R.id.services_images_viewpager);
        recyclerView = (RecyclerView) view.findViewById(R.id.services_recycler);
    }

    void setupServicesGrid()
    {
        // Three columns; the decoration below uses the same span count of 3.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new SpacesItemDecoration(3, 0, false));
    }

    void setupPageListener()
    {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Any scroll, manual or timed, resyncs currentPage to the page after the one on
                // screen, so the timer continues from there.
                currentPage = mViewPager.getCurrentItem() + 1;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    void startAutoSlide()
    {
        handler = new Handler();

        // Seeds the counter from the page on screen, so the first tick selects that same page
        // again before it starts advancing.
        currentPage = mViewPager.getCurrentItem();
        update = new Runnable() {
            @Override
            public void run() {
                // Example with 3 pages: the ticks show pages 0, 1 and 2, then currentPage reaches
                // 3, wraps to 0, and page 0 shows again.
                if (currentPage == NUM_PAGES)
                {
                    currentPage = 0;
                }
                mViewPager.setCurrentItem(currentPage++, true);
            }
        };
        // The Timer runs on its own thread and only posts to the handler, since the ViewPager must
        // be changed on the main thread. First tick after 5 seconds, then every 5 seconds, until
        // the view is destroyed.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(update);
                System.out.println(update);
            }
        }, 5000, 5000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_services, container, false);
        initViews(view);
        setupServicesGrid();
        setupPageListener();
        startAutoSlide();
        loadServiceData();
        // Asks for the device token; nothing in this class reads the result.
        FirebaseDeviceToken.getInstance(getActivity()).getDeviceToken();

        emptySetup();
        return view;
    }


    /**
     * The bus matches by class, so any ArrayList posted while registered comes here. A non-empty
     * list sets NUM_PAGES and replaces the slider adapter, while the timer keeps its shared
     * position counter.
     */
    @Subscribe
    public void onDataEvent (ArrayList<ServiceSliderModel> data)
    {
        if (data != null)
        {
            if (data.size() > 0)
            {
                imagesArray = data;
                NUM_PAGES = imagesArray.size();
                imageAdapter = new ImageSliderAdapter(getActivity(), imagesArray);
                mViewPager.setAdapter(imageAdapter);
            }

            else
            {
                Log.i("slider error", "no data");
            }
        }
    }

    /**
     * The boolean "value" decides whether to parse; the "services" array is passed to Gson as JSON
     * text. getBoolean and getJSONArray throw JSONException when a key is missing or has the wrong
     * type, and the exception leaves this method.
     */
    @Subscribe
    public void onServiceEvent (JSONObject data) throws JSONException
    {
        boolean valueData = data.getBoolean("value");
        if (valueData)
        {
            Gson gson = new Gson();
            JSONArray arr = data.getJSONArray("services");
            // TypeToken keeps the generic element type that would otherwise be erased, so Gson
            // builds ServicesModel objects instead of maps.
            Type type = new TypeToken<List<ServicesModel>>(){}.getType();
            ArrayList<ServicesModel> serviceData = gson.fromJson(arr.toString(), type);

            if (serviceData != null)
            {
                if (serviceData.size() > 0)
                {
                    servicesAdapter = new ServicesAdapter(getActivity(), serviceData);
                    recyclerView.setAdapter(servicesAdapter);
                }

                else
                {
                    Log.i("slider error", "no data");
                }
            }

        }
    }


    /**
     * Subscribed for error codes but does nothing with them, so the views stay as they are.
     */
    @Subscribe
    public void onErrorEvent(Integer errorCode)
    {

    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (bus.isRegistered(this))
            bus.unregister(this);
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Unlike the list fragments, resuming sends no request; data is loaded once per view
        // creation.
        if (!bus.isRegistered(this))
            bus.register(this);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Stops the timer thread so no more updates are posted to this view's pager.
        timer.cancel();
    }

    void emptySetup()
    {
    }

    void loadServiceData()
    {
        // Slider images and services are requested separately and answered to separate handlers,
        // so each part fills in on its own.
        Application.getInstance().getServicesApi().getServiceSlider();
        Application.getInstance().getServicesApi().getService();
    }
}
