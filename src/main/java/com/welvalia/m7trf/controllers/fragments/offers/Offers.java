/*
 * Lists offers, fetched with no user token or id. The request is sent when the view is created,
 * with a progress dialog on screen. The shared EventBus brings a list to onDataEvent or an error
 * code to onErrorEvent, and each closes the dialog. The fragment is on the bus only between
 * onResume and onPause, and the reload flag resends a request that is still open at pause.
 */
package com.welvalia.m7trf.controllers.fragments.offers;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvalia.m7trf.Application;
import com.welvalia.m7trf.R;
import com.welvalia.m7trf.models.OffersModel;
import com.welvalia.m7trf.utils.Utils;
import com.welvalia.m7trf.views.OffersAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Offers extends Fragment
{
    private RecyclerView recyclerView;
    private OffersAdapter offersAdapter;
    private TextView emptyContainer;
    /**
     * Holds the last non-empty list that was handed to the adapter.
     */
    private ArrayList<OffersModel> offersData;
    private EventBus bus = EventBus.getDefault();
    private Dialog progressDialog;
    private boolean reload;

    void bindViews(View view)
    {
        recyclerView = (RecyclerView) view.findViewById(R.id.offers_recycler);
        emptyContainer = (TextView) view.findViewById(R.id.empty_message_tv);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_offers, container, false);
        bindViews(view);
        // The load starts before setupRecyclerView; both calls finish inside onCreateView before
        // the view is returned.
        loadOffers();
        setupRecyclerView();
        return view;
    }

    /**
     * The bus matches by class, so any ArrayList posted while registered comes here. A null list
     * changes nothing beyond closing the dialog, and an empty one shows the empty message.
     */
    @Subscribe
    public void onDataEvent (ArrayList<OffersModel> data)
    {
        if (progressDialog != null)
        {
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
        if (data != null)
        {
            if (data.size() > 0)
            {
                offersData = data;
                offersAdapter = new OffersAdapter(getActivity(), offersData);
                recyclerView.setAdapter(offersAdapter);
            }

            else
            {
                recyclerView.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Closes the dialog and ignores the code, leaving the views as they were.
     */
    @Subscribe
    public void onErrorEvent(Integer errorCode)
    {
        if (progressDialog != null)
        {
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (bus.isRegistered(this))
            bus.unregister(this);
        // An answer that comes while paused is not delivered, so a load still waiting is sent
        // again on resume.
        reload = progressDialog != null && progressDialog.isShowing();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        if (!bus.isRegistered(this))
            bus.register(this);
        // Set in onPause only when the dialog was still up, meaning no answer or error had closed
        // it yet.
        if (reload)
        {
            progressDialog.dismiss();
            loadOffers();
        }
    }

    void setupRecyclerView()
    {
        // Vertical list; onDataEvent attaches the adapter later.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    void loadOffers()
    {
        // Each call replaces the dialog field, so onPause and the handlers only see the latest
        // one.
        progressDialog = Utils.showProgressDialog(getActivity());
        Application.getInstance().getOffersAPI().getOffers();
    }
}
