/*
 * Shows a splash background and logo, then after three seconds opens the home screen if a user
 * session is stored, or the authentication screen if not. The session is read once in bindViews,
 * before the delay starts. Each resume also cancels every notification the app has shown.
 */
package com.welvalia.m7trf.controllers.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.welvalia.m7trf.R;
import com.welvalia.m7trf.models.User;
import com.welvalia.m7trf.utils.Utils;

public class SplashActivity extends AppCompatActivity {

    private ImageView backgroundImg, logoImg;
    private User user;
    /**
     * Kept in a field so that onDestroy can remove the delayed runnable posted on it.
     */
    private Handler handler = new Handler();

    void bindViews() {
        backgroundImg = (ImageView) findViewById(R.id.splash_background_img);
        logoImg = (ImageView) findViewById(R.id.splash_logo_img);
        user = Utils.getUserSession(this);
    }

    void loadImages() {
        Utils.displayImage(this, R.drawable.splash_background, backgroundImg);
        Utils.displayImage(this, R.drawable.logo, logoImg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        bindViews();
        loadImages();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                // The user was read before the delay, so a session change during the splash is not
                // seen here.
                if (user != null)
                    intent = new Intent(SplashActivity.this, HomeActivity.class);
                else
                    intent = new Intent(SplashActivity.this, AuthenticationActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the whole task, so pressing back on the
                // next screen does not return to the splash.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }, 3000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early cancels the pending switch to the next screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager nMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nMgr != null)
            nMgr.cancelAll();
    }
}
