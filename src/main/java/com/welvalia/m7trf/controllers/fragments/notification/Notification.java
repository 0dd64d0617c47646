/*
 * Shows the user's notifications in a vertical list. The request is sent once when the view is
 * created, with a progress dialog on screen. Answers come over the shared EventBus, a list to
 * onDataEvent and an error code to onErrorEvent, and each one closes the dialog. The fragment is
 * on the bus only between onResume and onPause, and the reload flag carries a request that is
 * still waiting across a pause.
 */
package com.welvalia.m7trf.controllers.fragments.notification;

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
import com.welvalia.m7trf.models.NotificationModel;
import com.welvalia.m7trf.models.User;
import com.welvalia.m7trf.utils.Utils;
import com.welvalia.m7trf.views.NotificationAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Notification extends Fragment
{
    private RecyclerView recyclerView;
    private NotificationAdapter notificationAdapter;
    private TextView emptyContainer;
    private User user;

    private EventBus bus = EventBus.getDefault();
    private Dialog progressDialog;
    /**
     * True only when onPause ran while the progress dialog was still showing; read in onResume.
     */
    private boolean reload;

    void bindViews(View view)
    {
        recyclerView = (RecyclerView) view.findViewById(R.id.notification_recycler);
        emptyContainer = (TextView) view.findViewById(R.id.empty_message_tv);
        // Session user whose token is sent with the notification request.
        user = Utils.getUserSession(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        bindViews(view);
        // This is the only load started at view creation; a later resume loads again only when
        // reload is set.
        loadNotifications();
        return view;
    }

    /**
     * The bus matches by class, so any ArrayList posted while registered lands here. A non-empty
     * answer sets both the layout manager and the adapter; an empty one switches to the empty
     * message.
     */
    @Subscribe
    public void onDataEvent (ArrayList<NotificationModel> notificationData)
    {
        if (progressDialog != null)
        {
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
        if (notificationData != null)
        {
            if (notificationData.size() > 0)
            {
                notificationAdapter = new NotificationAdapter(getContext(), notificationData);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(notificationAdapter);
            }

            else
            {
                recyclerView.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Closes the dialog only; the error code is not used.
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
        // So a load still waiting is sent again on resume.
        reload = progressDialog != null && progressDialog.isShowing();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        if (!bus.isRegistered(this))
            bus.register(this);
        // Example: the fragment is paused while loading, so reload is true; on resume the old
        // dialog is closed and a new request opens a new one.
        if (reload)
        {
            progressDialog.dismiss();
            loadNotifications();
        }
    }

    void loadNotifications()
    {
        // Replaces the field, so onPause and the handlers only see the latest dialog.
        progressDialog = Utils.showProgressDialog(getActivity());
        Application.getInstance().getNotificationsAPI().getNotifications(user.getToken());
    }
}
