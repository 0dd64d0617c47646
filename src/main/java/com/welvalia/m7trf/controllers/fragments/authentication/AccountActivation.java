/*
 * Checks a four-digit code typed into four boxes against the expected code, then either moves on
 * to password reset or activates the account. The arguments read at creation supply parent, email,
 * code and token. The send button compares the joined boxes with code, and a successful resend
 * reply swaps in the new code. Replies come over the default EventBus, which the fragment listens
 * to only while resumed: a JSONObject for a resent code and a User for sign-in. The resend
 * countdown shares the time counter with onDestroyView and onFinish, and both of them put it back
 * to 30.
 */
package com.welvalia.m7trf.controllers.fragments.authentication;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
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
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivation extends Fragment {

    private EventBus bus = EventBus.getDefault();

    private ImageView backgroundImg, backBtn;
    private EditText input1Et, input2Et, input3Et, input4Et;
    private Button sendBtn;
    private TextView resendBTN, timerTV;
    private Dialog progressDialog;
    private String email, parent, code, token;
    /**
     * Seconds left before resend is offered again; the timer shows it and lowers it by one per
     * tick.
     */
    private int time = 30;
    /**
     * The last countdown started, kept so onDestroyView can cancel it.
     */
    private CountDownTimer resendTimer;

    void addCodeInputWatchers() {
        // Auto next input when give input
        input1Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before is the number of old characters this change replaced. Focus moves to the
                // next box when one existing character is overwritten or deleted; a first digit
                // typed into an empty box has before 0. The fourth box gets no watcher because no
                // box follows it.
                if (before == 1) {
                    input2Et.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        input2Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (before == 1) {
                    input3Et.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        input3Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (before == 1) {
                    input4Et.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    String getEnteredCode() {
        // Joins the boxes in order, e.g. "4", "0", "7", "1" gives "4071". An empty box adds
        // nothing, so the send handler checks each box first.
        return input1Et.getText().toString() + input2Et.getText().toString() + input3Et.getText().toString() + input4Et.getText().toString();
    }

    void bindViews(View rootView) {
        backgroundImg = (ImageView) rootView.findViewById(R.id.account_activation_background_img);
        backBtn = (ImageView) rootView.findViewById(R.id.account_activation_back_btn);
        input1Et = (EditText) rootView.findViewById(R.id.account_activation_input1_et);
        input2Et = (EditText) rootView.findViewById(R.id.account_activation_input2_et);
        input3Et = (EditText) rootView.findViewById(R.id.account_activation_input3_et);
        input4Et = (EditText) rootView.findViewById(R.id.account_activation_input4_et);
        resendBTN = (TextView) rootView.findViewById(R.id.account_activation_resend_tv);
        timerTV = (TextView) rootView.findViewById(R.id.account_activation_timer_tv);
        sendBtn = (Button) rootView.findViewById(R.id.account_activation_send_btn);
    }

    public String checkDigit(int number) {
        // Pads the countdown label to two digits, e.g. 30 gives "30" and 7 gives "07".
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    public AccountActivation() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_account_activation, container, false);
        // bindViews fills the fields that the following calls use, so it goes first.
        bindViews(rootView);
        loadImagesAndArguments();
        setClickListeners();
        addCodeInputWatchers();

        return rootView;
    }

    @Subscribe
    public void onErrorMessageEvent(Integer msg) {
        if ((progressDialog != null) && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The resend countdown ends with the view it updates.
        if (resendTimer != null) {
            resendTimer.cancel();
            // time is reset here because CountDownTimer.cancel stops onFinish, which would
            // normally reset it, from running.
            time = 30;
        }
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
    public void userResendCodeEvent(JSONObject response) throws JSONException {
        if ((progressDialog != null) && progressDialog.isShowing())
            progressDialog.dismiss();

        // A successful resend replaces the code that the send button compares against and shows
        // the server message. A reply with status false only closes the dialog.
        if (response.getBoolean("status")) {
            String msg = response.getString("msg");
            code = response.getString("code");
            Utils.showCustomSnackBar(getActivity(), ((AuthenticationActivity) getActivity()).getSnackBarLayout(), getString(R.string.done), msg, null, null);
        }
    }

    @Subscribe
    public void userSignInEvent(User user) {
        if ((progressDialog != null) && progressDialog.isShowing())
            progressDialog.dismiss();

        // A user with id -1 gets no further handling beyond closing the dialog.
        if (user.getId() != -1) {
            // isSuspended is a string, so only the exact text "true" blocks sign-in and shows the
            // suspended error.
            if (!user.getIsSuspended().equals("true")) {
                // Marks the user logged in and turns message and notification preferences on
                // before storing the user in the session.
                user.setLoggedIn(true);
                Utils.setMessagesPrefs(getActivity(), true);
                Utils.setNotificationPrefs(getActivity(), true);
                Utils.addUserToSession(user, getActivity());

                Intent intent = new Intent(getActivity(), HomeActivity.class);
                // CLEAR_TASK together with NEW_TASK starts HomeActivity in a fresh task, so Back
                // cannot lead into the authentication screens. finish then closes this activity
                // too.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().finish();
            } else {
                Utils.showCustomSnackBarError(getActivity(), ((AuthenticationActivity) getActivity()).getSnackBarLayout(), getString(R.string.err), getString(R.string.account_suspended), null, null);
            }
        }
    }

    void loadImagesAndArguments() {
        Utils.displayImage(getActivity(), R.drawable.reset_password_background, backgroundImg);
        Utils.displayImage(getActivity(), R.drawable.ic_back, backBtn);

        // Without arguments all four fields stay null; equals against a null code is false, so
        // every entry is reported as the wrong code.
        if (getArguments() != null) {
            parent = getArguments().getString("parent");
            email = getArguments().getString("email");
            code = getArguments().getString("code");
            token = getArguments().getString("token");
        }
    }

    void setClickListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        resendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendBTN.setVisibility(View.GONE);
                timerTV.setVisibility(View.VISIBLE);
                // Asks for a new code through the same forgotPassword call that ForgotPassword
                // uses, keyed by the email argument.
                Application.getInstance().getAuthenticationAPIs().forgotPassword(email);

                // Runs 30000 ms with a 1000 ms tick. Each tick shows time and then lowers it, so
                // the label reads 30, 29 and so on while the resend link stays hidden.
                resendTimer = new CountDownTimer(30000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        timerTV.setText(checkDigit(time));
                        time--;
                    }

                    public void onFinish() {
                        resendBTN.setVisibility(View.VISIBLE);
                        timerTV.setVisibility(View.GONE);
                        time = 30;
                    }
                }.start();

            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four boxes must be filled before the code is compared; otherwise the
                // required-input message is shown.
                if (!input1Et.getText().toString().isEmpty() && !input2Et.getText().toString().isEmpty() && !input3Et.getText().toString().isEmpty() && !input4Et.getText().toString().isEmpty()) {
                    if (getEnteredCode().equals(code)) {
                        // parent "password", as set by ForgotPassword, leads to ResetPassword with
                        // the email. Any other parent activates the account using the token
                        // argument.
                        if (parent.equals("password")) {
                            Bundle bundle = new Bundle();
                            ResetPassword resetPassword = new ResetPassword();
                            bundle.putString("email", email);
                            resetPassword.setArguments(bundle);
                            // Added to the back stack so Back from ResetPassword returns to this
                            // code screen.
                            getFragmentManager().beginTransaction().replace(R.id.authentication_container, resetPassword).addToBackStack(null).commit();
                        } else {
                            // The dialog is closed by userSignInEvent or onErrorMessageEvent once
                            // a reply arrives.
                            progressDialog = Utils.showProgressDialog(getActivity());
                            Application.getInstance().getAuthenticationAPIs().activateAccount(token);
                        }
                    } else {
                        Utils.showCustomSnackBarError(getActivity(), ((AuthenticationActivity) getActivity()).getSnackBarLayout(), getString(R.string.err), getString(R.string.enter_code), null, null);
                    }
                } else {
                    Utils.showCustomSnackBarError(getActivity(), ((AuthenticationActivity) getActivity()).getSnackBarLayout(), getString(R.string.err), getString(R.string.input_required_mass), null, null);
                }
            }
        });

    }

}
