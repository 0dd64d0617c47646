/*
 * Sends the account requests (password login, registration, social login, password recovery and
 * reset, account activation) with Volley and reports each outcome by posting an event on the
 * default EventBus instead of returning it. Every public method builds its URL and JSON body,
 * hands the request to the Application's shared queue and returns at once. The listeners run
 * later, when the response or error arrives. Subscribers tell outcomes apart by event type: a User
 * on success, the server's msg String on a refused request, a raw JSONObject from forgotPassword,
 * and a negative Integer code for transport or parse failures.
 */
package com.welvalia.m7trf.utils.api;

import android.content.Context;
import android.net.Uri;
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
import com.welvalia.m7trf.Application;
import com.welvalia.m7trf.models.User;
import com.welvalia.m7trf.utils.Const;
import com.welvalia.m7trf.utils.firebase.FirebaseDeviceToken;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances keep no per-request state, so one instance can start several requests at once. Every
 * result goes to the same default bus with no request id attached, so subscribers cannot tell
 * which of two concurrent calls of the same kind produced an event.
 */
public class AuthenticationAPIs {

    /**
     * Used only to look up the Firebase device token that login, signUp and socialLogin add to
     * their bodies.
     */
    private Context context;
    /**
     * EventBus.getDefault() is a process-wide singleton, so events posted here reach every
     * registered subscriber of the matching type anywhere in the app, not only the caller.
     */
    private EventBus bus;

    /**
     * Log tag for every response log line in this class, also exposed through getResponseTag.
     */
    private static String RESPONSE_TAG = "Response";

    public AuthenticationAPIs(Context context) {
        bus = EventBus.getDefault();
        this.context = context;
    }

    /**
     * Posts email, password and device token to the login URL. The outcome arrives later on the
     * bus as a User, a String message or a negative Integer.
     */
    public void login(String email, String password) {
        // Only this method appends a bare trailing slash. activateAccount adds /?token= to its own
        // constant, and the rest use their constants as given or with a query string.
        String url = Const.LOGIN_URL + "/";
        Map<String, String> data = new HashMap<String, String>();
        data.put("email", email);
        data.put("password", password);
        // The token is read at call time, so whatever FirebaseDeviceToken holds at that moment is
        // what the body carries.
        data.put("device_token", FirebaseDeviceToken.getInstance(context).getDeviceToken());

        // new JSONObject(Map) does not declare JSONException, which is why this method needs no
        // try block. The methods that build their bodies with put do need one.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(data),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(RESPONSE_TAG, "login: " + response.toString());
                        try {
                            // getBoolean throws JSONException when status is missing or not
                            // convertible to a boolean, which sends control to the catch that
                            // posts -1.
                            boolean success = response.getBoolean("status");
                            if (success) {
                                // The user object is turned back into a string so Gson can map it
                                // onto User. A status of true without a user key also ends in the
                                // catch.
                                User user = new Gson().fromJson(response.getJSONObject("user").toString(), User.class);
                                bus.post(user);
                            } else {
                                // A refused login posts the server's msg text as a plain String.
                                // If msg is absent, getString throws and the catch posts -1
                                // instead.
                                bus.post(response.getString("msg"));
                            }
                        } catch (JSONException jsonException) {
                            // Here -1 means the body lacked the expected shape. It is the same
                            // code a ServerError produces, so subscribers cannot tell the two
                            // apart.
                            bus.post(-1);
                            jsonException.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Error-to-code mapping used by every request in this class: ServerError gives -1,
                // timeout or no connection gives -2, AuthFailureError gives -3, any other
                // NetworkError gives -4, ParseError gives -5, and anything else gives -100.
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
                    // -100 covers a plain VolleyError and any subclass not tested above.
                    bus.post(-100);
                }

            }
        });
        // Enqueueing is the last step, and the method returns before any network work happens.
        // Callers must already be registered on the bus, or the result event reaches no
        // subscriber.
        Application.getInstance().addToRequestQueue(request);

    }

    /**
     * Registers an account. The phone argument is sent under the key phoneNumber, and the reply is
     * handled exactly like login, posting a User on success.
     */
    public void signUp(String name, String phone, String password, String email, String city) {
        // JSONObject.put declares the checked JSONException, so building the body sits in a try.
        // If it throws, nothing is enqueued and nothing is ever posted to the bus.
        try {
            String url = Const.SIGNUP_URL;
            JSONObject data = new JSONObject();
            data.put("name", name);
            data.put("email", email);
            data.put("phoneNumber", phone);
            data.put("password", password);
            data.put("city", city);
            data.put("device_token", FirebaseDeviceToken.getInstance(context).getDeviceToken());

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, data,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i(RESPONSE_TAG, response.toString());
                            try {
                                boolean success = response.getBoolean("status");
                                if (success) {
                                    User user = new Gson().fromJson(response.getJSONObject("user").toString(), User.class);
                                    bus.post(user);
                                } else {
                                    bus.post(response.getString("msg"));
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
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to start password recovery for an email. Unlike the other calls, the whole
     * response JSONObject is posted unparsed, so subscribers must read status and message
     * themselves.
     */
    public void forgotPassword(String email) {
        // Uri.encode percent-encodes the email so characters such as + and @ survive the query
        // string, e.g. a+b@host becomes a%2Bb%40host.
        String url = Const.FORGOT_PASSWORD + "?Email=" + Uri.encode(email);
        // A null body means the POST carries no JSON payload; all the data travels in the URL.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(RESPONSE_TAG, response.toString());
                        // No status check happens here, so a reply with status false still arrives
                        // as a JSONObject, never as a String or a negative code.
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

    /**
     * Sends name, email, the given id as social_id, and the device token to the social-login URL.
     * The reply is handled the same way as login.
     */
    public void socialLogin(String name, String email, String id) {
        try {
            String url = Const.SOCIAL_LOGIN;
            JSONObject data = new JSONObject();
            data.put("name", name);
            data.put("email", email);
            data.put("social_id", id);
            data.put("device_token", FirebaseDeviceToken.getInstance(context).getDeviceToken());

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, data,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i(RESPONSE_TAG, "social login: " + response.toString());
                            try {
                                boolean success = response.getBoolean("status");
                                if (success) {
                                    User user = new Gson().fromJson(response.getJSONObject("user").toString(), User.class);
                                    bus.post(user);
                                } else {
                                    bus.post(response.getString("msg"));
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
            e.printStackTrace();
        }
    }


    /**
     * The token is sent twice: percent-encoded in the query string after /?token=, and as the
     * token field of the body. A success posts the User from the reply.
     */
    public void activateAccount(String token) {
        try {
            String url = Const.ACCOUNT_ACTIVATION + "/?token=" + Uri.encode(token);
            JSONObject data = new JSONObject();
            data.put("token", token);
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST, url, data,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i(RESPONSE_TAG, response.toString());
                            try {
                                boolean success = response.getBoolean("status");
                                if (success) {
                                    User user = new Gson().fromJson(response.getJSONObject("user").toString(), User.class);
                                    bus.post(user);
                                } else {
                                    bus.post(response.getString("msg"));
                                }
                            } catch (JSONException jsonException) {
                                bus.post(-1);
                                jsonException.printStackTrace();

                            }
                        }
                    },
                    new Response.ErrorListener() {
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
            e.printStackTrace();
        }
    }

    /**
     * The body holds only email and the new password, with no device token. A success posts the
     * returned User, as login does.
     */
    public void resetPassword(String email, String password) {
        try {
            String url = Const.RESET_PASSWORD;
            JSONObject data = new JSONObject();
            data.put("password", password);
            data.put("email", email);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, data,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i(RESPONSE_TAG, response.toString());
                            try {
                                boolean success = response.getBoolean("status");
                                if (success) {
                                    User user = new Gson().fromJson(response.getJSONObject("user").toString(), User.class);
                                    bus.post(user);
                                } else {
                                    bus.post(response.getString("msg"));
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
            e.printStackTrace();
        }
    }

    /**
     * Package-private, so other classes in this package can read the same tag.
     */
    static String getResponseTag() {
        return RESPONSE_TAG;
    }

}
