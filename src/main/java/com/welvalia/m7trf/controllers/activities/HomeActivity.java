package com.welvalia.m7trf.controllers.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.welvalia.m7trf.R;
import com.welvalia.m7trf.controllers.fragments.chat.ChatConversationList;
import com.welvalia.m7trf.controllers.fragments.notification.Notification;
import com.welvalia.m7trf.controllers.fragments.offers.Offers;
import com.welvalia.m7trf.controllers.fragments.orders.Orders;
import com.welvalia.m7trf.controllers.fragments.services.Services;

/**
 * The home screen: one tab at a time in the container, picked from the bottom navigation. The
 * tabs all take ArrayList events from the same bus, so a tab is shown by replace and never beside
 * another.
 */
public class HomeActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    private Toolbar toolbar;
    private TextView title;
    private BottomNavigationView navigation;

    void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        navigation = (BottomNavigationView) findViewById(R.id.home_navigation);
    }

    void setupViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        navigation.setOnNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.nav_offers:
                fragment = new Offers();
                break;
            case R.id.nav_orders:
                fragment = new Orders();
                break;
            case R.id.nav_notifications:
                fragment = new Notification();
                break;
            case R.id.nav_chat:
                fragment = new ChatConversationList();
                break;
            default:
                fragment = new Services();
        }
        title.setText(item.getTitle());
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, fragment).commit();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_more) {
            startActivity(new Intent(this, MoreActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        bindViews();
        setupViews();
        // After recreation the fragment manager restores the shown tab itself.
        if (savedInstanceState == null)
            onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_services));
    }
}
