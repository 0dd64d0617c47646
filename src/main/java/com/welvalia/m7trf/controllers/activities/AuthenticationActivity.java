package com.welvalia.m7trf.controllers.activities;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;

import com.welvalia.m7trf.R;
import com.welvalia.m7trf.controllers.fragments.authentication.SignIn;

/**
 * Hosts the authentication fragments (sign in, sign up, activation, forgot and reset password),
 * which replace each other in authentication_container and show their snackbars in its layout.
 */
public class AuthenticationActivity extends AppCompatActivity {

    CoordinatorLayout snackBarLayout;

    public CoordinatorLayout getSnackBarLayout() {
        return snackBarLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        snackBarLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.authentication_container, new SignIn())
                    .commit();
        }
    }
}
