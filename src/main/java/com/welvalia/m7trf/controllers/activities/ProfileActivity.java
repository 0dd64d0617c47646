/*
 * Hosts the profile screen: a toolbar with a back arrow and a container that receives the Profile
 * fragment on first creation. The back arrow pops the fragment back stack one entry at a time and
 * closes the activity only when the stack is empty. The title view is held in a static field so
 * that setTitle can change the header from outside the activity.
 */
package com.welvalia.m7trf.controllers.activities;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvalia.m7trf.R;
import com.welvalia.m7trf.controllers.fragments.settings.profile.Profile;

public class ProfileActivity extends AppCompatActivity {

    private Toolbar toolbar;
    public static TextView title;
    CoordinatorLayout snackBarLayout;

    /**
     * Works only after bindViews has run, because title is unset until then.
     */
    public static void setTitle(String header) {
        title.setText(header);
    }

    void bindViews() {
        snackBarLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) toolbar.findViewById(R.id.toolbar_title);
    }

    void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        title.setText(getString(R.string.profile));
        toolbar.setNavigationIcon(R.drawable.ic_back);
    }

    void setupNavigation() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                } else {
                    getSupportFragmentManager().popBackStack();
                }
            }
        });
    }

    public CoordinatorLayout getSnackBarLayout() {
        return snackBarLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_profile);

        bindViews();
        setupToolbar();
        setupNavigation();

        // On recreation the fragment manager restores the fragment by itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.profile_container, new Profile()).commit();
        }
    }
}
