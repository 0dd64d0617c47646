/*
 * Fetches the bills of one client with a Volley GET and reports the result on the default
 * EventBus. It posts an ArrayList of BillsModel when the server sets status to true, and a
 * negative Integer code otherwise. The method only enqueues the request; the listener parses the
 * data array with Gson, and the error listener maps Volley errors to codes.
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
import com.welvalia.m7trf.models.BillsModel;
import com.welvalia.m7trf.utils.Const;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BillsApi {
    private Context context;
    private EventBus bus;

    private static String RESPONSE_TAG = "Response";

    public BillsApi(Context context) {
        bus = EventBus.getDefault();
        this.context = context;
    }


    /**
     * The id is an int, so it is appended without encoding, e.g. 42 gives GET_BILLS?client_id=42.
     */
    public void getbills(int user_id) {
         String url = Const.GET_BILLS + "?client_id=" + user_id ;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(RESPONSE_TAG, response.toString());
                        try {
                            boolean success = response.getBoolean("status");

                            if (success) {
                                // The anonymous TypeToken subclass keeps the List<BillsModel>
                                // element type at runtime, so Gson builds BillsModel objects
                                // rather than maps. Assigning to ArrayList works because Gson's
                                // default List implementation is ArrayList.
                                ArrayList<BillsModel> bills = new Gson().fromJson(response.getJSONArray("data").toString(), new TypeToken<List<BillsModel>>() {
                                }.getType());
                                bus.post(bills);
                            } else {
                                // Unlike the account calls, a false status posts -1 and drops any
                                // server message. Subscribers therefore see it exactly like a
                                // ServerError or a malformed body.
                                bus.post(-1);
                            }

                        } catch (JSONException jsonException) {
                            bus.post(-1);
                            jsonException.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                // Same code mapping as the account requests. NoConnectionError is tested before
                // NetworkError because it is a subclass of it and would otherwise map to -4.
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
        });
        Application.getInstance().addToRequestQueue(request);

    }




    static String getResponseTag() {
        return RESPONSE_TAG;
    }

}
