/*
 * Shows the terms text fetched from the server. onCreateView binds the views, starts the request
 * behind a progress dialog, adapts the header to the screen that opened it and wires the back
 * button. The reply arrives as a JSONObject on the default EventBus, and the fragment is
 * subscribed only between onResume and onPause. The progress dialog is the shared state: each
 * handler dismisses it, and onPause checks whether it is still up to decide if onResume must ask
 * again.
 */
package com.welvalia.m7trf.controllers.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalia.m7trf.Application;
import com.welvalia.m7trf.R;
import com.welvalia.m7trf.controllers.activities.MoreActivity;
import com.welvalia.m7trf.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class TermsAndConditions extends Fragment {

    private EventBus bus = EventBus.getDefault();

    private ImageButton backBtn;
    private TextView title,contentTv;
    private Dialog progressDialog;
    /**
     * Set in onPause when the dialog was still showing, meaning no reply had come yet; read in
     * onResume.
     */
    private boolean reload;

    void requestTerms() {
        // The dialog is shown before the call so that termsEvent or onErrorMessageEvent has
        // something to close when the reply comes.
        progressDialog = Utils.showProgressDialog(getActivity());
        Application.getInstance().getApiUtils().getTerms();
    }

    void bindViews(View rootView) {
        backBtn = (ImageButton) rootView.findViewById(R.id.terms_back_btn);
        title = (TextView) rootView.findViewById(R.id.terms_title_tv);
        contentTv = (TextView) rootView.findViewById(R.id.terms_content_tv);
    }

    public TermsAndConditions() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
        // Must run first, because the calls after it use the fields it fills.
        bindViews(rootView);
        requestTerms();
        applyParentMode();
        setBackListener();
        return rootView;
    }

    @Subscribe
    public void onErrorMessageEvent(Integer msg) {
        if ((progressDialog != null) && progressDialog.isShowing())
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
            // The old dialog is closed before requestTerms overwrites the field with a new one;
            // otherwise it would stay on screen with no reference left to dismiss it.
            progressDialog.dismiss();
            requestTerms();
        }
    }

    @Subscribe
    public void termsEvent(JSONObject response) throws JSONException {
        if ((progressDialog != null) && progressDialog.isShowing())
            progressDialog.dismiss();
        String terms;

        // Expects status plus a nested "termes" object holding a "termes" string; org.json throws
        // JSONException if any of these keys is missing.
        if (response.getBoolean("status")) {
            JSONObject termes = response.getJSONObject("termes");
            terms = termes.getString("termes");
            contentTv.setText(terms);
        } else {
            Toast.makeText(getActivity(), getString(R.string.serverError), Toast.LENGTH_SHORT).show();
        }
    }

    void applyParentMode() {
        if (getArguments() != null) {
            // Opened with parent "more", the hosting activity's title takes over, so this
            // fragment's own title and back button are hidden.
            if (getArguments().getString("parent").equals("more")) {
                MoreActivity.setTitle(getString(R.string.conditions));
                title.setVisibility(View.GONE);
                backBtn.setVisibility(View.GONE);
            }
        }
    }
    void setBackListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }
}
