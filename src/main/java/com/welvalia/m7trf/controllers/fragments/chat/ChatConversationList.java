/*
 * Shows the signed-in user's chat conversations in a vertical list. On every resume it joins the
 * shared EventBus and requests the conversations with the session token, showing a progress dialog
 * while it waits. A list answer arrives at onDataEvent and an error code at onErrorEvent, and each
 * one closes the dialog. The fragment leaves the bus on pause, so answers posted while it is
 * paused do not reach it.
 */
package com.welvalia.m7trf.controllers.fragments.chat;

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
import com.welvalia.m7trf.models.ChatConversationListModel;
import com.welvalia.m7trf.models.User;
import com.welvalia.m7trf.utils.Utils;
import com.welvalia.m7trf.views.ChatAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChatConversationList extends Fragment
{
    private RecyclerView recyclerView;
    private User user;
    private ChatAdapter chatAdapter;
    private TextView emptyContainer;
    /**
     * Process-wide default bus; this instance is registered in onResume and unregistered in
     * onPause.
     */
    private EventBus bus = EventBus.getDefault();
    private Dialog progressDialog;

    void bindViews(View view)
    {
        emptyContainer = (TextView) view.findViewById(R.id.empty_message_tv);
        recyclerView = (RecyclerView) view.findViewById(R.id.chat_recycler);
        // Session user is read once per view creation; loadConversations later reads its token.
        user = Utils.getUserSession(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_chat_conversation_list, container, false);
        bindViews(view);
        // Sets the layout manager before any data arrives; on first creation chatAdapter is still
        // null, so the list starts out empty.
        setupRecyclerView();
        return view;
    }


    /**
     * EventBus dispatches by the posted object's class, so every ArrayList posted while registered
     * arrives here. A null list only closes the dialog and leaves the views as they are.
     */
    @Subscribe
    public void onDataEvent (ArrayList<ChatConversationListModel> data)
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
            // An empty list hides the recycler and shows the empty message instead; a later
            // non-empty one shows the list again.
            if (data.size() > 0)
            {
                // Each answer builds a new adapter that replaces the old one rather than updating
                // it.
                chatAdapter = new ChatAdapter(getActivity(), data);
                recyclerView.setAdapter(chatAdapter);
                recyclerView.setVisibility(View.VISIBLE);
                emptyContainer.setVisibility(View.GONE);
            }

            else
            {
                recyclerView.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Only closes the dialog; the code is not read, and the views keep their last state.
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
    }


    @Override
    public void onResume()
    {
        super.onResume();
        if (!bus.isRegistered(this))
            bus.register(this);

        // Runs on every resume, including the first one after onCreateView, so each return to the
        // screen reloads the list.
        loadConversations();
    }

    void setupRecyclerView()
    {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(chatAdapter);
    }

    void loadConversations()
    {
        // Each load replaces this field, so the handlers can only close the dialog from the latest
        // load.
        progressDialog = Utils.showProgressDialog(getActivity());
        Application.getInstance().getChatApi().getUserConversations(user.getToken());
    }
}
