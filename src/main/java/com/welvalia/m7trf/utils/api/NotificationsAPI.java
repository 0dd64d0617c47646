/*
 * Fetches the user's notifications and marks a single notification as seen, using Volley JSON
 * requests on the application's shared queue. Results are reported only through the default
 * EventBus: a parsed list of NotificationModel on success, or a negative Integer code on failure.
 * The error mapping is the same as in the other API helpers. Marking as seen logs its reply and
 * posts an event only when the request fails.
 */
package com.welvalia.m7trf.utils.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvalia.m7trf.Application;
import com.welvalia.m7trf.models.NotificationModel;
import com.welvalia.m7trf.utils.Const;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsAPI {
    private Context context;
    private EventBus bus;
    private static String RESPONSE_TAG = "Response";

    public NotificationsAPI(Context context){
        this.context =context;
        bus = EventBus.getDefault();
    }

    public void getNotifications(String apiToken){
        // The api token travels in the query string, since this GET carries no body.
        String url = Const.GET_USER_NOTIFICATIONS + "?api_token=" + apiToken;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(getResponseTag(), "get notifications: " + response.toString());
                try {
                    // getBoolean throws JSONException if status is missing or cannot be read as a
                    // boolean, and getJSONArray does the same for data. Either case posts -1
                    // instead of a list.
                    boolean key = response.getBoolean("status");
                    // The TypeToken lets Gson keep the element type, but at runtime the posted
                    // object is only a List. EventBus dispatches on the event's class, so the list
                    // reaches every List subscriber, including those waiting for offers or orders.
                    List<NotificationModel> notifications = new Gson().fromJson(response.getJSONArray("data").toString()
                            , new TypeToken<List<NotificationModel>>() {
                            }.getType());
                    if(key)
                        bus.post(notifications);
                    else
                        bus.post(notifications);

                } catch (JSONException e) {
                    bus.post(-1);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Example: with the device offline, Volley raises NoConnectionError, which passes
                // the ServerError test and is caught by the second test, posting -2 before the
                // NetworkError test can claim it.
                if (error instanceof ServerError)
                    bus.post(-1);
                else if (error instanceof TimeoutError || error instanceof NoConnectionError)
                    bus.post(-2);
                else if (error instanceof AuthFailureError)
                    bus.post(-3);
                else if (error instanceof NetworkError)
                    bus.post(-4);
                else if (error instanceof ParseError)
                    bus.post(-5);
                else
                    bus.post(-100);
            }
        });
        Application.getInstance().addToRequestQueue(request);
    }

    public void setNotificationSeen(int notificationId){
        try {
            String url = Const.SET_NOTIFICATION_SEEN;
            JSONObject object = new JSONObject();
            // The id goes in a JSON body, unlike getNotifications, which puts its token in the
            // query string.
            object.put("notification_id",notificationId);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Success is only logged and posts no event, so a subscriber hears about this
                    // request only through the error codes below.
                    Log.i(getResponseTag(),"set notification to seen: " + response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    if (error instanceof ServerError)
                        bus.post(-1);
                    else if (error instanceof TimeoutError || error instanceof NoConnectionError)
                        bus.post(-2);
                    else if (error instanceof AuthFailureError)
                        bus.post(-3);
                    else if (error instanceof NetworkError)
                        bus.post(-4);
                    else if (error instanceof ParseError)
                        bus.post(-5);
                    else
                        bus.post(-100);
                }
            });
            Application.getInstance().addToRequestQueue(request);
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    static String getResponseTag() {
        return RESPONSE_TAG;
    }

}
