/*
 * Sends a new order to the server in one of two ways: addressed to one worker, or to all workers.
 * Each is a POST whose fields ride in the query string, while the image and voice files are handed
 * to MakeOrderMultiPart. Both methods queue the request on the application's shared Volley queue
 * and return at once, and the outcome arrives later on the default EventBus. A reply that parses
 * as JSON is posted whole as a JSONObject, and anything else becomes a negative Integer code, so
 * subscribers tell success from failure by the event's type.
 */
package com.welvalia.m7trf.utils.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.welvalia.m7trf.Application;
import com.welvalia.m7trf.utils.Const;
import com.welvalia.m7trf.utils.MakeOrderMultiPart;
import com.welvalia.m7trf.utils.firebase.FirebaseDeviceToken;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeOrderApi {
    private Context context;
    private EventBus bus;
    /**
     * Unlike the plain "Response" tag of the other API helpers, this tag carries the class name,
     * giving log lines tagged "Response MakeOrderApi".
     */
    private static String RESPONSE_TAG = "Response " + MakeOrderApi.class.getSimpleName();

    public MakeOrderApi(Context context) {
        // The default bus is a process-wide singleton shared with the other API helpers, so every
        // event posted here reaches the same subscribers as theirs.
        bus = EventBus.getDefault();
        this.context = context;
    }

    public void makeOrderToSpecificWorker(int clientid, String workerId, String mainServiceId, String serviceType, String date, String time,
                                          String city, String region, String imageUrlPrb, String description, String longitude, String latitude,File image, File voice) {
        // City, region and description are percent-encoded, so every character reaches the server
        // as typed.
        city = Uri.encode(city);
        // Uri.encode turns a space into %20 and leaves letters, digits and - _ . ~ * ' ( )
        // unchanged.
        region = Uri.encode(region);
        description = Uri.encode(description);
        // The device token is read at call time; if getDeviceToken returned null, string
        // concatenation would write the text null into the query. quality is fixed to good here,
        // while makeRandomOrder sends the number it is given.
        String url = Const.MAKE_ORDER + "?client_id=" + clientid + "&" + "worker_id=" + workerId + "&deviceToken=" + FirebaseDeviceToken.getInstance(context).getDeviceToken() +
                "&date=" + date + "&" + "time=" + time + "&" + "serviceType_id=" + serviceType + "&" + "city="
                + city + "&" + "rigion=" + region + "&" + "longitude=" + longitude + "&" + "latitude=" + latitude + "&" + "quality=" + "good" + "&mainService_id=" + mainServiceId + "&" + "description=" + description;
        MakeOrderMultiPart dataRequest = new MakeOrderMultiPart(Request.Method.POST, url,
                new com.android.volley.Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        Log.i(getResponseTag(), response.data.toString());
                        // The raw body bytes are decoded with the platform default charset, which
                        // is UTF-8 on Android, before parsing.
                        String responseString = new String(response.data);
                        try {
                            JSONObject object = new JSONObject(responseString);
                            Log.i(getResponseTag(), object.toString());
                            // The whole object is posted without checking any status field, so the
                            // subscriber must read the server's verdict from it.
                            bus.post(object);

                        } catch (JSONException e) {
                            // A body that is not a JSON object posts -1, as the other helpers do.
                            bus.post(-1);
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The order of tests matters: in Volley, NoConnectionError is a subclass of
                // NetworkError, so it must be caught by the earlier test to yield -2 rather than
                // -4. The codes are -1 server, -2 timeout or no connection, -3 auth, -4 other
                // network, -5 parse and -100 anything else. The -1 code is the same one the JSON
                // failure above posts.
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
        }, image, voice);
        // No retry: a resent order would be stored twice. addToRequestQueue then sets the app's own
        // timeout, and it retries no POST either.
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(
                2500,
                0,
                1.0f));
        // Queuing returns immediately, and nothing is posted until Volley delivers either a
        // response or an error.
        Application.getInstance().addToRequestQueue(dataRequest);
    }

    public void makeRandomOrder(int clientId, String mainServiceId, String serviceType, String date, String time, int cityId,
                                String region, int quality, String description, String longitude, String latitude,File image, File voice) {
        // city is an int here, so only region and description are percent-encoded.
        region = Uri.encode(region);
        description = Uri.encode(description);
        // The query has the same layout as the specific-worker order without worker_id, and cityId
        // and the numeric quality are sent exactly as given.
        final String url = Const.MAKE_ORDER_TO_ALL_WORKERS + "?client_id=" + clientId + "&" + "deviceToken=" + FirebaseDeviceToken.getInstance(context).getDeviceToken() +
                "&date=" + date + "&" + "time=" + time + "&" + "serviceType_id=" + serviceType + "&" + "city="
                + cityId + "&" + "rigion=" + region + "&" + "longitude=" +longitude + "&" + "latitude=" + latitude + "&" + "quality=" +quality + "&mainService_id=" +mainServiceId+ "&" + "description=" + description;
        MakeOrderMultiPart dataRequest = new MakeOrderMultiPart(Request.Method.POST, url,
                new com.android.volley.Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                Log.i(getResponseTag(), response.data.toString());
                String responseString = new String(response.data);
                try {
                    JSONObject object = new JSONObject(responseString);
                    Log.i(getResponseTag(), object.toString());
                    bus.post(object);

                } catch (JSONException e) {
                    bus.post(-1);
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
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
        }, image, voice);
        // The arguments are a 2500 ms initial timeout, 0 retries and a backoff multiplier of 1.0.
        // With zero retries the multiplier is never applied.
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(
                2500,
                0,
                1.0f));
        Application.getInstance().addToRequestQueue(dataRequest);
    }


    static String getResponseTag() {
        return RESPONSE_TAG;
    }
}
