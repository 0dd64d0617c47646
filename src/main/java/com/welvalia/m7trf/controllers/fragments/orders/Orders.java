/*
 * Lists the signed-in user's orders. They are requested by user id when the view is created, with
 * a progress dialog on screen. Answers come over the shared EventBus, a list to onDataEvent and an
 * error code to onErrorEvent, and both close the dialog. An empty list and error code 12 both lead
 * to the empty message. The fragment is on the bus only between onResume and onPause, and the
 * reload flag resends a request that is still open at pause.
 */
package com.welvalia.m7trf.controllers.fragments.orders;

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
import com.welvalia.m7trf.models.OrdersModel;
import com.welvalia.m7trf.models.User;
import com.welvalia.m7trf.utils.Utils;
import com.welvalia.m7trf.views.OrdersAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Orders extends Fragment
{
    private RecyclerView recyclerView;
    private OrdersAdapter ordersAdapter;
    private TextView emptyContainer;
    private User user;

    private EventBus bus = EventBus.getDefault();
    private Dialog progressDialog;
    private boolean reload;
    /**
     * Kept as a field so onDataEvent can reverse the layout once data arrives; it is created in
     * setupRecyclerView.
     */
    private LinearLayoutManager linearLayoutManager;

    void bindViews(View view)
    {
        recyclerView = (RecyclerView) view.findViewById(R.id.orders_recycler);
        emptyContainer = (TextView) view.findViewById(R.id.empty_message_tv);
        user = Utils.getUserSession(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_orders, container, false);
        bindViews(view);
        // Must run before any answer is handled, because onDataEvent calls linearLayoutManager,
        // which is null until this call.
        setupRecyclerView();
        loadOrders();
        return view;
    }



    /**
     * The bus matches by class, so any ArrayList posted while registered comes here; a null list
     * only closes the dialog.
     */
    @Subscribe
    public void onDataEvent (ArrayList<OrdersModel> ordersData)
    {
        if (progressDialog != null)
        {
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
        if (ordersData != null)
        {
            if (ordersData.size() > 0)
            {
                ordersAdapter = new OrdersAdapter(getActivity(), ordersData);
                recyclerView.setAdapter(ordersAdapter);
                // Reverse layout with stack-from-end puts item 0 at the bottom of the vertical
                // list; both are set again on each non-empty answer, after the adapter.
                linearLayoutManager.setReverseLayout(true);
                linearLayoutManager.setStackFromEnd(true);
            }

            else
            {
                recyclerView.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
            }
        }
    }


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

        // The Integer is unboxed for the switch, so it must not be null; codes other than 12 only
        // close the dialog.
        switch (errorCode)
        {
            // the user has no orders yet
            case 12:
                recyclerView.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
                break;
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
        // True only if onPause saw the dialog still up; the stale dialog is closed before the new
        // load opens another one.
        if (reload)
        {
            progressDialog.dismiss();
            loadOrders();
        }
    }

    void setupRecyclerView()
    {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    void loadOrders()
    {
        progressDialog = Utils.showProgressDialog(getActivity());
        // Orders are requested by user id, where the notification and chat lists send the session
        // token.
        Application.getInstance().getOrdersApi().getUserOrders(user.getId());
    }
}
