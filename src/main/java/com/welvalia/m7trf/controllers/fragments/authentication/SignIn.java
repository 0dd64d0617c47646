package com.welvalia.m7trf.controllers.fragments.authentication;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalia.m7trf.Application;
import com.welvalia.m7trf.R;
import com.welvalia.m7trf.controllers.activities.AuthenticationActivity;
import com.welvalia.m7trf.controllers.activities.HomeActivity;
import com.welvalia.m7trf.models.User;
import com.welvalia.m7trf.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SignIn extends Fragment {

    private EventBus bus = EventBus.getDefault();

    private ImageView logoImg;
    private EditText emailEt, passwordEt;
    private Button signInBtn;
    private TextView forgotPasswordTv, signUpTv;
    private Dialog progressDialog;

    void bindViews(View rootView) {
        logoImg = (ImageView) rootView.findViewById(R.id.sign_in_logo_img);
        emailEt = (EditText) rootView.findViewById(R.id.sign_in_email_et);
        passwordEt = (EditText) rootView.findViewById(R.id.sign_in_password_et);
        signInBtn = (Button) rootView.findViewById(R.id.sign_in_btn);
        forgotPasswordTv = (TextView) rootView.findViewById(R.id.sign_in_forgot_password_tv);
        signUpTv = (TextView) rootView.findViewById(R.id.sign_in_sign_up_tv);
    }

    public SignIn() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sign_in, container, false);
        bindViews(rootView);
        Utils.displayImage(getActivity(), R.drawable.logo, logoImg);
        setClickListeners();

        return rootView;
    }

    /**
     * Saves the signed-in user as the session and opens Home in a fresh task. The reset password
     * screen ends the same way.
     */
    static void startSession(Fragment fragment, User user) {
        user.setLoggedIn(true);
        Utils.setMessagesPrefs(fragment.getActivity(), true);
        Utils.setNotificationPrefs(fragment.getActivity(), true);
        Utils.addUserToSession(user, fragment.getActivity());

        Intent intent = new Intent(fragment.getActivity(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(intent);
        fragment.getActivity().finish();
    }

    void showError(String msg) {
        Utils.showCustomSnackBarError(getActivity(), ((AuthenticationActivity) getActivity()).getSnackBarLayout(), getString(R.string.err), msg, null, null);
    }

    void openFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.authentication_container, fragment).addToBackStack(null).commit();
    }

    void setClickListeners() {
        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!emailEt.getText().toString().isEmpty() && !passwordEt.getText().toString().isEmpty()) {
                    progressDialog = Utils.showProgressDialog(getActivity());
                    Application.getInstance().getAuthenticationAPIs().login(emailEt.getText().toString(), passwordEt.getText().toString());
                } else {
                    showError(getString(R.string.input_required_mass));
                }
            }
        });

        forgotPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragment(new ForgotPassword());
            }
        });

        signUpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragment(new SignUp());
            }
        });
    }

    @Subscribe
    public void userSignInEvent(User user) {
        if ((progressDialog != null) && progressDialog.isShowing())
            progressDialog.dismiss();

        if (user.getId() != -1) {
            if (!"true".equals(user.getIsSuspended()))
                startSession(this, user);
            else
                showError(getString(R.string.account_suspended));
        }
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
