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
import com.welvalia.m7trf.controllers.activities.CityActivity;
import com.welvalia.m7trf.models.User;
import com.welvalia.m7trf.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SignUp extends Fragment {

    private EventBus bus = EventBus.getDefault();

    private ImageView backBtn;
    private EditText nameEt, phoneEt, emailEt, passwordEt;
    private TextView cityTv;
    private Button signUpBtn;
    private Dialog progressDialog;
    private String city = "";

    void bindViews(View rootView) {
        backBtn = (ImageView) rootView.findViewById(R.id.sign_up_back_btn);
        nameEt = (EditText) rootView.findViewById(R.id.sign_up_name_et);
        phoneEt = (EditText) rootView.findViewById(R.id.sign_up_phone_et);
        emailEt = (EditText) rootView.findViewById(R.id.sign_up_email_et);
        passwordEt = (EditText) rootView.findViewById(R.id.sign_up_password_et);
        cityTv = (TextView) rootView.findViewById(R.id.sign_up_city_tv);
        signUpBtn = (Button) rootView.findViewById(R.id.sign_up_btn);
    }

    public SignUp() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);
        bindViews(rootView);
        Utils.displayImage(getActivity(), R.drawable.ic_back, backBtn);
        setClickListeners();

        return rootView;
    }

    void showError(int msg) {
        Utils.showCustomSnackBarError(getActivity(), ((AuthenticationActivity) getActivity()).getSnackBarLayout(), getString(R.string.err), getString(msg), null, null);
    }

    void setClickListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        cityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 2, as the other city pickers; the city comes back with result code 2.
                Intent intent = new Intent(getActivity(), CityActivity.class);
                intent.putExtra("parent", "signup");
                startActivityForResult(intent, 2);
            }
        });

        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same checks, in the same order, as the profile editor; only the first failure
                // is shown.
                String name = nameEt.getText().toString();
                String phone = phoneEt.getText().toString();
                String email = emailEt.getText().toString();
                String password = passwordEt.getText().toString();
                if (name.isEmpty() || phone.isEmpty() || email.isEmpty() || password.isEmpty() || city.isEmpty()) {
                    showError(R.string.input_required_mass);
                } else if (!Utils.validateName(name)) {
                    showError(R.string.nameInvalid);
                } else if (!Utils.validatePhoneNum(phone)) {
                    showError(R.string.phoneInvalid);
                } else if (!Utils.validateEmail(email)) {
                    showError(R.string.emailInvalid);
                } else {
                    progressDialog = Utils.showProgressDialog(getActivity());
                    Application.getInstance().getAuthenticationAPIs().signUp(name, phone, password, email, city);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && data != null) {
            city = data.getStringExtra("address");
            cityTv.setText(city);
        }
    }

    /**
     * The new account is activated with the code the server sent, on the activation screen.
     */
    @Subscribe
    public void userSignUpEvent(User user) {
        if ((progressDialog != null) && progressDialog.isShowing())
            progressDialog.dismiss();

        Bundle bundle = new Bundle();
        bundle.putString("parent", "activation");
        bundle.putString("email", user.getEmail());
        bundle.putString("token", user.getToken());
        bundle.putString("code", user.getCode());
        AccountActivation accountActivation = new AccountActivation();
        accountActivation.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.authentication_container, accountActivation).addToBackStack(null).commit();
    }

    @Subscribe
    public void onErrorMessageEvent(String msg) {
        if ((progressDialog != null) && progressDialog.isShowing())
            progressDialog.dismiss();
        Utils.showCustomSnackBarError(getActivity(), ((AuthenticationActivity) getActivity()).getSnackBarLayout(), getString(R.string.err), msg, null, null);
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
