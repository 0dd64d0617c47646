/*
 * Loads the client-side list of offers with a single GET and reports it on the default EventBus.
 * It posts a List of OffersModel when status is true and a negative Integer code otherwise.
 * EventBus posts here are not sticky, so a subscriber must be registered before getOffers is
 * called, or the result is missed.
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
import com.welvalia.m7trf.models.OffersModel;
import com.welvalia.m7trf.utils.Const;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersAPI {
    private Context context;
    private EventBus bus;
    private static String RESPONSE_TAG = "Response";

    public OffersAPI(Context context){
        this.context =context;
        bus = EventBus.getDefault();
    }

    public void getOffers(){
        // type=client is fixed, so this helper only ever asks for client offers.
        final String url = Const.GET_OFFERS + "?type=client";
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(getResponseTag(), response.toString());
                try {
                    // A false status posts -1, so a subscriber waiting for offers always gets
                    // either the list or an error code.
                    if (response.getBoolean("status")) {
                        // data is read only when status is true, so a false reply needs no data
                        // array and goes straight to the -1 branch.
                        List<OffersModel> offers = new Gson().fromJson(response.getJSONArray("data").toString(),
                                new TypeToken<List<OffersModel>>() {
                                }.getType());
                        bus.post(offers);
                    } else {
                        bus.post(-1);
                    }
                } catch (JSONException e) {
                    bus.post(-1);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Example: a 401 or 403 reply surfaces in Volley as AuthFailureError and posts -3.
                // Other error statuses arrive as ServerError or a subclass of it, and post -1.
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

    static String getResponseTag() {
        return RESPONSE_TAG;
    }
}
