package com.welvalia.m7trf.utils.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.welvalia.m7trf.Application;
import com.welvalia.m7trf.models.User;
import com.welvalia.m7trf.utils.Const;
import com.welvalia.m7trf.utils.MakeOrderMultiPart;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the user's profile. The fields go in the query string and the avatar, when one was picked,
 * as the multipart "image" part, as orders send theirs. The updated User, or the server's message
 * as a String, goes to the default EventBus; failures as the Integer codes the other helpers use.
 */
public class UpdateProfileApi {
    private Context context;
    private EventBus bus;
    private static String RESPONSE_TAG = "Response";

    public UpdateProfileApi(Context context) {
        this.context = context;
        bus = EventBus.getDefault();
    }

    public void updateProfile(String token, String name, String email, String phone, String city, File avatar) {
        String url = Const.UPDATE_PROFILE + "?token=" + Uri.encode(token) + "&name=" + Uri.encode(name)
                + "&email=" + Uri.encode(email) + "&phoneNumber=" + Uri.encode(phone) + "&city=" + Uri.encode(city);
        MakeOrderMultiPart request = new MakeOrderMultiPart(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String body = new String(response.data);
                Log.i(RESPONSE_TAG, "update profile: " + body);
                try {
                    JSONObject object = new JSONObject(body);
                    if (object.getBoolean("status")) {
                        bus.post(new Gson().fromJson(object.getJSONObject("user").toString(), User.class));
                    } else {
                        bus.post(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    bus.post(-1);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ServicesApi.postError(error);
            }
        }, avatar, null);
        Application.getInstance().addToRequestQueue(request);
    }
}
