/*
 * Lists a client's orders and deletes an order, each through a GET on the application's shared
 * Volley queue, with outcomes posted on the default EventBus. Both methods read a boolean key from
 * the reply, and when it is true they post the data array as a List of OrdersModel. Failures post
 * negative Integer codes. A successful deletion therefore reaches subscribers as an order list,
 * the same event type that getUserOrders produces.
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
import com.welvalia.m7trf.models.OrdersModel;
import com.welvalia.m7trf.utils.Const;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersApi {
    private Context context;
    private EventBus bus;
    private static String RESPONSE_TAG = "Response";

    public OrdersApi(Context context) {
        this.context = context;
        bus = EventBus.getDefault();
    }

    public void getUserOrders(int clientId) {
        // client_id is an int, so the query needs no encoding.
        final String url = Const.GET_USER_ORDERS + "?client_id=" + clientId;
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(getResponseTag(), response.toString());
                try {
                    // These replies report success under key, not under status as the notification
                    // and offer replies do. A missing key throws and posts -1.
                    if (response.getBoolean("key")) {
                        List<OrdersModel> orders = new Gson().fromJson(response.getJSONArray("data").toString(),
                                new TypeToken<List<OrdersModel>>() {
                                }.getType());
                        bus.post(orders);
                    }else {
                        // A false key posts 12, a positive code outside the negative error range,
                        // so a subscriber can tell this case apart from a transport or parse
                        // failure.
                        bus.post(12);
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

    public void deleteOrder(int orderId){
        // Deletion is requested by GET, with the order id sent as request_id in the query string.
        String url = Const.DELETE_USER_ORDER + "?request_id=" + orderId;
        JsonObjectRequest request= new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(getResponseTag(), response.toString());
                try {
                    // Only a true key leads to a post, and what is posted is the reply's data
                    // array parsed as orders, the same type getUserOrders posts.
                    if (response.getBoolean("key")) {
                        List<OrdersModel> orders = new Gson().fromJson(response.getJSONArray("data").toString(),
                                new TypeToken<List<OrdersModel>>() {
                                }.getType());
                        bus.post(orders);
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
                // The error codes match the other helpers: -1 server, -2 timeout or no connection,
                // -3 auth, -4 network, -5 parse and -100 anything else. The -1 code also comes
                // from a reply that cannot be read as JSON.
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
