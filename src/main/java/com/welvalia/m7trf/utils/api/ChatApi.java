/*
 * Provides three chat requests over Volley: the user's conversation list, the message history
 * between two users, and sending a message. Results go out on the default EventBus. The two reads
 * post ArrayLists of ChatConversationListModel or ChatRoomModel, a send posts a Boolean, and
 * failures post negative Integer codes. EventBus matches subscribers by runtime class and generic
 * element types are erased, so both chat lists and the BillsApi bills list all arrive as
 * ArrayList, and a subscriber for one receives the others too.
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
import com.google.gson.reflect.TypeToken;
import com.welvalia.m7trf.Application;
import com.welvalia.m7trf.models.ChatConversationListModel;
import com.welvalia.m7trf.models.ChatRoomModel;
import com.welvalia.m7trf.utils.Const;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-request state; every call posts to the shared default bus.
 */
public class ChatApi {
    private Context context;
    private EventBus bus;

    private static String RESPONSE_TAG = "Response";

    public ChatApi(Context context) {
        bus = EventBus.getDefault();
        this.context = context;
    }


    /**
     * Requests the conversation list for the given API token, which is percent-encoded into the
     * query string.
     */
    public void getUserConversations(String api_token) {
        String url = Const.GET_USER_CONVERSATIONS + "?api_token=" + Uri.encode(api_token);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(RESPONSE_TAG, response.toString());
                        try {
                            boolean success = response.getBoolean("status");
                            // Parsing runs before the status check, so a reply without a data
                            // array ends in the catch with -1 even when status is false. When data
                            // is present, the list is posted in both branches, so status does not
                            // change what subscribers receive.
                            ArrayList<ChatConversationListModel> conversations = new Gson().fromJson(response.getJSONArray("data").toString(), new TypeToken<List<ChatConversationListModel>>() {
                            }.getType());
                            if (success) {
                                bus.post(conversations);
                            } else {
                                bus.post(conversations);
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

    }

    public void getOldMessages(int current_user_id, int other_user_id, String token) {

        // The two ids are ints and go in unencoded; only the token passes through Uri.encode. For
        // example, ids 3 and 7 give ?sender_id=3&receiver_id=7&token= followed by the encoded
        // token.
        String url = Const.GET_OLD_MESSAGES + "?sender_id=" + current_user_id + "&receiver_id=" + other_user_id + "&token=" + Uri.encode(token);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(RESPONSE_TAG, response.toString());
                        try {
                            boolean success = response.getBoolean("status");
                            // When status is false, subscribers still get a list, an empty one,
                            // rather than a code. A status of true without a data array goes to
                            // the catch and posts -1.
                            ArrayList<ChatRoomModel> oldChat;
                            if (success) {
                                oldChat = new Gson().fromJson(response.getJSONArray("data").toString(), new TypeToken<List<ChatRoomModel>>() {
                                }.getType());
                            } else {
                                oldChat = new ArrayList<ChatRoomModel>();
                            }
                            bus.post(oldChat);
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
    }

    /**
     * The parameter order is receiver_id then sender_id. Swapping them at a call site would send
     * the message in the opposite direction.
     */
    public void sendMessage(int receiver_id, int sender_id, String type, String message) {
        try {
            String url = Const.SEND_MESSAGES;
            JSONObject data = new JSONObject();
            data.put("sender_id", sender_id);
            data.put("receiver_id", receiver_id);
            data.put("type", type);
            data.put("message", message);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, data,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i(RESPONSE_TAG, response.toString());
                            try {
                                boolean success = response.getBoolean("status");
                                // The status is posted as a Boolean, so a refused send reaches
                                // subscribers as false rather than as a server message or a
                                // negative code.
                                bus.post(success);
                            } catch (JSONException jsonException) {
                                bus.post(-1);
                                jsonException.printStackTrace();

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    error.printStackTrace();
                    // Same mapping as the other requests: -1 server, -2 timeout or no connection,
                    // -3 auth, -4 other network, -5 parse, -100 anything else. -1 is also posted
                    // for a body without status, so those two cases look the same.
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
     * Package-private accessor so other classes in this package can log under the same tag.
     */
    static String getResponseTag() {
        return RESPONSE_TAG;
    }

}
