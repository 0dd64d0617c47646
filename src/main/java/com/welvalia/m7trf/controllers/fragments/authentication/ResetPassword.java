package com.welvalia.m7trf.controllers.fragments.authentication;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.welvalia.m7trf.Application;
import com.welvalia.m7trf.R;
import com.welvalia.m7trf.controllers.activities.AuthenticationActivity;
import com.welvalia.m7trf.models.User;
import com.welvalia.m7trf.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Sets a new password for the "email" argument, once its code was entered; the user is then
 * signed in.
 */
public class ResetPassword extends Fragment {

    private EventBus bus = EventBus.getDefault();

    private ImageView backBtn;
    private EditText passwordEt;
    private Button sendBtn;
    private Dialog progressDialog;
    private String email;

    public ResetPassword() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reset_password, container, false);
        backBtn = (ImageView) rootView.findViewById(R.id.reset_password_back_btn);
        passwordEt = (EditText) rootView.findViewById(R.id.reset_password_et);
        sendBtn = (Button) rootView.findViewById(R.id.reset_password_send_btn);
        Utils.displayImage(getActivity(), R.drawable.ic_back, backBtn);
        if (getArguments() != null)
            email = getArguments().getString("email");
        setClickListeners();

        return rootView;
    }

    void showError(String msg) {
        Utils.showCustomSnackBarError(getActivity(), ((AuthenticationActivity) getActivity()).getSnackBarLayout(), getString(R.string.err), msg, null, null);
    }

    void setClickListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!passwordEt.getText().toString().isEmpty()) {
                    progressDialog = Utils.showProgressDialog(getActivity());
                    Application.getInstance().getAuthenticationAPIs().resetPassword(email, passwordEt.getText().toString());
                } else {
                    showError(getString(R.string.input_required_mass));
                }
            }
        });
    }

    @Subscribe
    public void userResetPasswordEvent(User user) {
        if ((progressDialog != null) && progressDialog.isShowing())
            progressDialog.dismiss();
        if (user.getId() != -1)
            SignIn.startSession(this, user);
    }

    @Subscribe
    public void onErrorMessageEvent(String msg) {
        if ((progressDialog != null) && progressDialog.isShowing())
            progressDialog.dismiss();
        showError(msg);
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
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!bus.isRegistered(this))
            bus.register(this);
    }
}
