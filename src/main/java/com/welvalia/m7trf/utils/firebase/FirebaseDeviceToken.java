package com.welvalia.m7trf.utils.firebase;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Hands on this device's push token, which the server needs to reach the user.
 */
public class FirebaseDeviceToken {

    private static FirebaseDeviceToken instance;
    private Context context;

    private FirebaseDeviceToken(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FirebaseDeviceToken getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseDeviceToken(context);
        return instance;
    }

    public String getDeviceToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }
}
