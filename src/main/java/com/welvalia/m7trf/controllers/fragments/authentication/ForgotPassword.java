/*
 * Sends a password reset request for the entered email and, on success, opens AccountActivation to
 * check the code the server returns. The send button validates the field, shows a progress dialog
 * and calls forgotPassword. The result arrives on the default EventBus as a JSONObject, or as an
 * Integer or String error, and every handler closes the dialog. The fragment is registered on the
 * bus only while resumed, so replies that come while it is paused are not handled here.
 */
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
import com.welvalia.m7trf.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends Fragment {

    private EventBus bus = EventBus.getDefault();

    private ImageView backgroundImg, backBtn;
    private EditText emailEt;
    private Dialog progressDialog;
    private Button sendBtn;

    void bindViews(View rootView) {
        backgroundImg = (ImageView) rootView.findViewById(R.id.forgot_password_background_img);
        backBtn = (ImageView) rootView.findViewById(R.id.forgot_password_back_btn);
        emailEt = (EditText) rootView.findViewById(R.id.forgot_password_email_et);
        sendBtn = (Button) rootView.findViewById(R.id.forgot_password_send_btn);
    }

    public ForgotPassword() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        bindViews(rootView);
        loadImages();
        setClickListeners();

        return rootView;
    }

    /**
     * Integer errors only close the dialog; the String overload below also shows the text.
     */
    @Subscribe
    public void onErrorMessageEvent(Integer msg) {
        if ((progressDialog != null) && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Subscribe
    public void onErrorMessageEvent(String msg) {
        if ((progressDialog != null) && progressDialog.isShowing())
            progressDialog.dismiss();

        // The error text from the bus is shown as is in the activity's snackbar.
        Utils.showCustomSnackBarError(getActivity(), ((AuthenticationActivity) getActivity()).getSnackBarLayout(), getString(R.string.err), msg, null, null);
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

    @Subscribe
    public void userForgotPasswordEvent(JSONObject response) throws JSONException {
        if ((progressDialog != null) && progressDialog.isShowing())
            progressDialog.dismiss();

        String msg, code;

        // The reply carries "status" and "msg", and on success also "code"; a missing key throws
        // JSONException.
        if (response.getBoolean("status")) {
            msg = response.getString("msg");
            code = response.getString("code");

            Bundle bundle = new Bundle();
            AccountActivation accountActivation = new AccountActivation();
            // parent "password" tells AccountActivation to go on to ResetPassword once the code
            // matches. The email is read from the field now, when the reply arrives, and not at
            // send time.
            bundle.putString("parent", "password");
            bundle.putString("code", code);
            bundle.putString("email", emailEt.getText().toString());
            accountActivation.setArguments(bundle);
            // Replaces this screen in the authentication container and keeps it on the back stack,
            // so Back from the code screen returns here.
            getFragmentManager().beginTransaction().replace(R.id.authentication_container, accountActivation).addToBackStack(null).commit();
            Utils.showCustomSnackBar(getActivity(), ((AuthenticationActivity) getActivity()).getSnackBarLayout(), getString(R.string.done), msg, null, null);
        } else {
            msg = response.getString("msg");
            Utils.showCustomSnackBarError(getActivity(), ((AuthenticationActivity) getActivity()).getSnackBarLayout(), getString(R.string.err), msg, null, null);
        }
    }

    void loadImages() {
        Utils.displayImage(getActivity(), R.drawable.reset_password_background, backgroundImg);
        Utils.displayImage(getActivity(), R.drawable.ic_back, backBtn);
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
                // An empty field and a malformed address get different messages; only an address
                // that passes Utils.validateEmail is sent.
                if (!emailEt.getText().toString().isEmpty()) {
                    if (Utils.validateEmail(emailEt.getText().toString())) {

                        // Shown before the call so the bus handlers have a dialog to dismiss.
                        progressDialog = Utils.showProgressDialog(getActivity());
                        Application.getInstance().getAuthenticationAPIs().forgotPassword(emailEt.getText().toString());
                    } else {
                        Utils.showCustomSnackBarError(getActivity(), ((AuthenticationActivity) getActivity()).getSnackBarLayout(), getString(R.string.err), getString(R.string.emailInvalid), null, null);
                    }
                } else {
                    Utils.showCustomSnackBarError(getActivity(), ((AuthenticationActivity) getActivity()).getSnackBarLayout(), getString(R.string.err), getString(R.string.input_required_mass), null, null);
                }
            }
        });
    }

}
