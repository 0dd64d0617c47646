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
import com.welvalia.m7trf.models.ServiceSliderModel;
import com.welvalia.m7trf.utils.Const;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the services and the slider images of the home screen. The services arrive on the default
 * EventBus as the server's JSONObject, the slider as an ArrayList of ServiceSliderModel, and
 * failures as the Integer codes the other helpers use.
 */
public class ServicesApi {
    private Context context;
    private EventBus bus;
    private static String RESPONSE_TAG = "Response";

    public ServicesApi(Context context) {
        this.context = context;
        bus = EventBus.getDefault();
    }

    /**
     * The subscriber reads "value" and the "services" array itself.
     */
    public void getService() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Const.GET_SERVICES, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(RESPONSE_TAG, response.toString());
                bus.post(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                postError(error);
            }
        });
        Application.getInstance().addToRequestQueue(request);
    }

    public void getServiceSlider() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Const.GET_SERVICE_SLIDER, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(RESPONSE_TAG, response.toString());
                try {
                    if (response.getBoolean("status")) {
                        ArrayList<ServiceSliderModel> slider = new Gson().fromJson(response.getJSONArray("data").toString(),
                                new TypeToken<List<ServiceSliderModel>>() {
                                }.getType());
                        bus.post(slider);
                    }
                } catch (JSONException e) {
                    bus.post(-1);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                postError(error);
            }
        });
        Application.getInstance().addToRequestQueue(request);
    }

    /**
     * -1 server error, -2 timeout or no connection, -3 auth failure, -4 other network error, -5
     * parse error, -100 anything else; NoConnectionError is a NetworkError, so it is tested first.
     * UpdateProfileApi reports its failures through here too.
     */
    static void postError(VolleyError error) {
        EventBus bus = EventBus.getDefault();
        error.printStackTrace();
        if (error instanceof ServerError) {
            bus.post(-1);
        } else if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            bus.post(-2);
        } else if (error instanceof AuthFailureError) {
            bus.post(-3);
        } else if (error instanceof NetworkError) {
            bus.post(-4);
        } else if (error instanceof ParseError) {
            bus.post(-5);
        } else {
            bus.post(-100);
        }
    }
}
