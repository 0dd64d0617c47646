/*
 * Hosts the settings fragment named more under a toolbar. The toolbar's back arrow pops the
 * fragment back stack, or finishes the activity when the stack is empty. The toolbar title view is
 * kept in a static field so other code can change it through setTitle.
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
import com.welvalia.m7trf.controllers.fragments.settings.more.more;

public class MoreActivity extends AppCompatActivity{

    private Toolbar toolbar;
    /**
     * Static, so setTitle works only after some instance has run bindViews, and it then refers to
     * the toolbar of the most recently bound instance.
     */
    public static TextView title;
    CoordinatorLayout coordinatorLayout;
    public static void setTitle(String text){
        title.setText(text);
    }

    void bindViews(){
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) toolbar.findViewById(R.id.toolbar_title);
    }

    void setupToolbar(){
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        title.setText(getString(R.string.more));

    }

    void setupListeners(){
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no fragment entries left, back closes the screen; otherwise it returns to
                // the previous fragment.
                if(getSupportFragmentManager().getBackStackEntryCount() == 0)
                    finish();
                else
                    getSupportFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Exposes the coordinator so callers can anchor snackbars to this screen.
     */
    public CoordinatorLayout getSnackBarLayout(){
        return coordinatorLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_more);
        bindViews();
        setupToolbar();
        setupListeners();
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.more_container, new more())
                    .commit();
        }
    }
}
