/*
 * Wraps the app's HTTP endpoints as fire-and-forget calls whose results come back as events on the
 * default EventBus, not as return values. The public methods build a URL from a Const constant
 * plus query parameters and wrap it in a Volley JsonObjectRequest. They hand that request to the
 * application-wide queue through Application and return before any response arrives. A success
 * listener posts a Gson-parsed list, a single model, a NotificationCounter or the raw JSONObject,
 * and failures post a negative Integer code. Since post is not sticky, a subscriber must be
 * registered before the response arrives, and it tells results apart only by their runtime class,
 * because no request id travels with the event.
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
import com.welvalia.m7trf.models.AboutUsModel;
import com.welvalia.m7trf.models.AllWorkersModel;
import com.welvalia.m7trf.models.AreaModel;
import com.welvalia.m7trf.models.CitiesModel;
import com.welvalia.m7trf.models.NotificationCounter;
import com.welvalia.m7trf.models.PricesModel;
import com.welvalia.m7trf.utils.Const;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiUtils {

    /**
     * Log tag used by every success listener below to print the raw response body.
     */
    private static String RESPONSE_TAG = "Response";
    /**
     * Process-wide default EventBus shared with the rest of the app, so each posted result reaches
     * every registered subscriber for that event type, not just the object that started the
     * request.
     */
    private EventBus bus = EventBus.getDefault();
    private Context context;

    public ApiUtils(Context context) {
        this.context = context;
    }

    /**
     * Fetches the city list and posts an ArrayList of CitiesModel taken from the "places" array. A
     * false status or a malformed body posts -1, and transport failures post a code from the error
     * listener.
     */
    public void getCities() {
        String url = Const.GET_CITIES;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(RESPONSE_TAG, response.toString());

                try {
                    // When "status" is false, -1 is posted, so a subscriber waiting for cities
                    // always gets either a list or an error code.
                    if (response.getBoolean("status")) {
                        // Gson builds an ArrayList when asked for a List type, which is why the
                        // result can be assigned to ArrayList. The anonymous TypeToken keeps the
                        // CitiesModel element type that generic erasure would otherwise drop.
                        ArrayList<CitiesModel> model = new Gson().fromJson(response.getJSONArray("places").toString(), new TypeToken<List<CitiesModel>>() {
                        }.getType());
                        // EventBus matches on runtime class, so this arrives as a plain ArrayList.
                        // A subscriber for ArrayList also receives the area, worker and price
                        // lists posted by the methods below and has to know which request it is
                        // waiting on.
                        bus.post(model);
                    } else {
                        bus.post(-1);
                    }
                } catch (JSONException e) {
                    // Reached when "status" or "places" is missing or has the wrong type, because
                    // getBoolean and getJSONArray throw instead of returning a default. The same
                    // -1 as a false status is posted.
                    bus.post(-1);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Maps the Volley failure to a code: -1 server error, -2 timeout or no connection,
                // -3 auth failure, -4 other network error, -5 unparsable body, -100 anything else.
                // The order of tests matters. NoConnectionError is a subclass of NetworkError, so
                // checking NetworkError first would report a missing connection as -4 instead of
                // -2. The same table is repeated in each method below.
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
        // Enqueueing is asynchronous: the method returns at once, and the outcome is only
        // observable through the bus.
        Application.getInstance().addToRequestQueue(request);
    }

    /**
     * Unlike getCities, no status flag is checked and nothing is parsed. The whole response
     * JSONObject is posted, and interpreting it is left to the subscriber.
     */
    public void getTerms() {
        String url = Const.TERMS;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(RESPONSE_TAG, response.toString());

                // A JSONObject event also reaches subscribers waiting for checkUserToken or
                // contactUs, which post the same type.
                bus.post(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
        });
        Application.getInstance().addToRequestQueue(request);
    }

    public void getAreas(int cityId) {
        // The int is appended as a query parameter: cityId 12 requests Const.GET_AREAS +
        // "?city_id=12".
        String url = Const.GET_AREAS + "?city_id=" + cityId;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(RESPONSE_TAG, response.toString());

                try {
                    // The list for this endpoint sits under "districts" and is posted as ArrayList
                    // of AreaModel. A false status, or a missing key that makes a getter throw,
                    // posts -1.
                    if (response.getBoolean("status")) {
                        ArrayList<AreaModel> model = new Gson().fromJson(response.getJSONArray("districts").toString(), new TypeToken<List<AreaModel>>() {
                        }.getType());
                        bus.post(model);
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

    public void getWorkers(int serviceId, int rate) {
        // Both ints go into the query string: getWorkers(3, 5) requests Const.GET_WORKERS +
        // "?service_id=3&rate=5".
        String url = Const.GET_WORKERS + "?service_id=" + serviceId + "&rate=" + rate;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(RESPONSE_TAG, response.toString());

                try {
                    // This endpoint flags success with "key" instead of "status" and returns its
                    // list under "data". A reply that carried only "status" would make getBoolean
                    // throw here and post -1.
                    if (response.getBoolean("key")) {
                        ArrayList<AllWorkersModel> model = new Gson().fromJson(response.getJSONArray("data").toString(), new TypeToken<List<AllWorkersModel>>() {
                        }.getType());
                        bus.post(model);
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

    public void getServices(int serviceId) {
        // Requests the Const.GET_SERVICE_TYPE URL for one service id and yields PricesModel
        // entries, not a service model.
        String url = Const.GET_SERVICE_TYPE + "?service_id=" + serviceId;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(RESPONSE_TAG, response.toString());

                try {
                    // Here the success flag is "value" and the list key is "serviceType". As in
                    // the other list endpoints, a false flag or a missing key posts -1.
                    if (response.getBoolean("value")) {
                        ArrayList<PricesModel> model = new Gson().fromJson(response.getJSONArray("serviceType").toString(), new TypeToken<List<PricesModel>>() {
                        }.getType());
                        bus.post(model);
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

    public void getNotificationCount(String api_token) {
        // The token travels as the api_token query parameter of a GET request rather than in a
        // header or body.
        String url = Const.NOTIFICATIONS_COUNT + "?api_token=" + api_token;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(RESPONSE_TAG, "Notification count: " + response.toString());
                try {
                    // No success flag is checked: the counter is built as soon as both fields are
                    // present. Android's getString coerces non-string values, so a count of 3 is
                    // stored as "3". If either field is missing, getString throws and -1 is posted
                    // instead of a half-filled counter.
                    NotificationCounter model = new NotificationCounter();
                    model.setNotificationCount(response.getString("notificationsCount"));
                    model.setMessagesCount(response.getString("messagesCount"));
                    bus.post(model);
                } catch (JSONException e) {
                    bus.post(-1);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
        });
        Application.getInstance().addToRequestQueue(request);
    }

    public void checkUserToken(String token) {
        // Posts the server's raw reply instead of a boolean, so the subscriber decides from the
        // reply's fields whether the token is accepted. A transport failure still arrives as an
        // Integer code.
        String url = Const.CHECK_TOKEN + "?token=" + token;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(RESPONSE_TAG, "check token: " + response.toString());
                bus.post(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
        });
        Application.getInstance().addToRequestQueue(request);
    }

    public void getAboutUS() {
        String url = Const.ABOUT_US;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(RESPONSE_TAG, response.toString());
                try {
                    if (response.getBoolean("status")) {
                        // The payload is a single object under "about", not an array, so Gson can
                        // parse it directly into AboutUsModel.class with no type token.
                        AboutUsModel model = new Gson().fromJson(response.getJSONObject("about").toString(), AboutUsModel.class);
                        bus.post(model);
                    } else {
                        // As with the list endpoints, a false status posts -1, so the subscriber
                        // always receives either a model or a code.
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

    /**
     * The only POST here; the message and sender id go in a JSON body instead of the query string.
     */
    public void contactUs(String msg, int sender_id) {
        try {

            String url = Const.CONTACT_US;
            // For sender_id 5 and msg "hi", the body carries "sender_id": 5 and "msg": "hi".
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("sender_id", sender_id);
            // With Android's JSONObject, putting a null value removes the mapping, so a null msg
            // leaves the body with only sender_id.
            jsonBody.put("msg", msg);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i(RESPONSE_TAG, response.toString());
                    // The reply is posted unchanged, as in getTerms, so a JSONObject subscriber
                    // must tell it apart from the other raw-object events.
                    bus.post(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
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
            });
            Application.getInstance().addToRequestQueue(request);

        } catch (JSONException e) {
            // If building the body throws, nothing is enqueued and nothing is posted, so a
            // subscriber waiting on this call receives no event at all, not even an error code.
            e.printStackTrace();
        }
    }
}
