/*
 * Sends a client's rating of a request as a JSON POST on the application's shared Volley queue. It
 * reports the server's boolean key on the default EventBus as a Boolean event, or a negative
 * Integer code when the reply cannot be read or the network call fails.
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
import com.welvalia.m7trf.Application;
import com.welvalia.m7trf.utils.Const;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RateApi {
    private EventBus bus;
    private Context context;
    private static String RESPONSE_TAG = "Response";

    public RateApi(Context context){
        this.context =context;
        bus =EventBus.getDefault();
    }

    /**
     * price and rate go into the body as strings, exactly as passed, while client_id and
     * request_id go as JSON numbers.
     */
    public void rate(int clientId,int requestId,String price,String rate,String message){
        try {
            String url = Const.RATE_ORDER;
            JSONObject object = new JSONObject();
            object.put("client_id",clientId);
            object.put("request_id",requestId);
            object.put("price",price);
            object.put("description",message);
            object.put("rate",rate);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i(getResponseTag(),"rate: " + response.toString());
                    try {
                        boolean key = response.getBoolean("key");
                        // The key is posted as a Boolean, so subscribers tell a rating result from
                        // the Integer error codes by type. A false key is a normal reply, not an
                        // error code.
                        bus.post(key);
                    } catch (JSONException e) {
                        bus.post(-1);
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // NoConnectionError extends NetworkError in Volley, which is why it is tested
                    // before NetworkError to yield -2 instead of -4.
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
            // The request is queued only if building the body succeeded. A JSONException while
            // building skips the request and posts nothing.
            Application.getInstance().addToRequestQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static String getResponseTag() {
        return RESPONSE_TAG;
    }
}
