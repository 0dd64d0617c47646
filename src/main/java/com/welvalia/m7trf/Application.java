/*
 * Holds process-wide state for the app: a static handle to the running instance, the session user,
 * one object per API area and a lazily built Volley queue. onCreate sets the instance, configures
 * the Twitter and Facebook SDKs, loads the stored user session and only then builds the API
 * objects, each given this Application. Callers reach everything through getInstance() and the
 * getters, which return null until onCreate has run. Requests go through addToRequestQueue, which
 * sets timeout, retry count and tag before adding them to the shared queue.
 */
package com.welvalia.m7trf;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.welvalia.m7trf.models.User;
import com.welvalia.m7trf.utils.Utils;
import com.welvalia.m7trf.utils.api.ApiUtils;
import com.welvalia.m7trf.utils.api.AuthenticationAPIs;
import com.welvalia.m7trf.utils.api.BillsApi;
import com.welvalia.m7trf.utils.api.ChatApi;
import com.welvalia.m7trf.utils.api.MakeOrderApi;
import com.welvalia.m7trf.utils.api.NotificationsAPI;
import com.welvalia.m7trf.utils.api.OffersAPI;
import com.welvalia.m7trf.utils.api.OrdersApi;
import com.welvalia.m7trf.utils.api.RateApi;
import com.welvalia.m7trf.utils.api.ServicesApi;
import com.welvalia.m7trf.utils.api.UpdateProfileApi;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

public class Application extends android.support.multidex.MultiDexApplication {

    /**
     * Set in onCreate; getInstance() returns null before that, for example from code running
     * during attachBaseContext.
     */
    static Application instance;
    /**
     * Loaded once from the stored session in onCreate and handed out by getSessionUser; nothing in
     * this class refreshes it after startup.
     */
    User user;

    public static Application getInstance(){
        return instance;
    }

    //Apis
    AuthenticationAPIs authenticationAPIs;
    OffersAPI offersAPI;
    ApiUtils apiUtils;
    UpdateProfileApi updateProfileApi;
    NotificationsAPI notificationsAPI;
    RateApi rateApi;
    ServicesApi servicesApi;
    OrdersApi ordersApi;
    ChatApi chatApi;
    BillsApi billsApi;
    MakeOrderApi makeOrderApi;

    /**
     * Called last in onCreate, after the session user is loaded; each API getter below returns
     * null until this has run.
     */
    void initApis(){
        authenticationAPIs = new AuthenticationAPIs(this);
        offersAPI = new OffersAPI(this);
        apiUtils = new ApiUtils(this);
        updateProfileApi = new UpdateProfileApi(this);
        notificationsAPI = new NotificationsAPI(this);
        rateApi = new RateApi(this);
        servicesApi = new ServicesApi(this);
        ordersApi = new OrdersApi(this);
        chatApi = new ChatApi(this);
        billsApi = new BillsApi(this);
        makeOrderApi = new MakeOrderApi(this);
    }


    RequestQueue requestQueue;

    /**
     * Every request gets a 25000 ms timeout with Volley's default backoff. Only a GET is retried,
     * with Volley's default retry count: a resent POST would be stored twice. All requests share
     * the tag "ContentValues", so cancelling by that tag cancels everything queued through here.
     */
    public <T> void addToRequestQueue(Request<T> r) {
        // Example: a POST that gets no answer fails after a single 25 s wait, while a GET waits 25
        // s and is then resent up to Volley's default retry count, each attempt again 25 s because
        // the default backoff multiplier leaves the timeout unchanged.
        r.setRetryPolicy(new DefaultRetryPolicy(25000, r.getMethod() == Request.Method.GET ? DefaultRetryPolicy.DEFAULT_MAX_RETRIES : 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        r.setTag("ContentValues");
        getRequestQueue().add(r);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes from secondary dex files can be loaded by the SDK setup
        // there.
        MultiDex.install(base);
    }

    public ApiUtils getApiUtils() {
        return apiUtils;
    }

    public AuthenticationAPIs getAuthenticationAPIs() {
        return authenticationAPIs;
    }

    public BillsApi getBillsApi() {
        return billsApi;
    }

    public ChatApi getChatApi() {
        return chatApi;
    }

    public MakeOrderApi getMakeOrderApi() {
        return makeOrderApi;
    }

    public NotificationsAPI getNotificationsAPI() {
        return notificationsAPI;
    }

    public OffersAPI getOffersAPI() {
        return offersAPI;
    }

    public OrdersApi getOrdersApi() {
        return ordersApi;
    }

    public UpdateProfileApi getProfileApi() {
        return updateProfileApi;
    }

    public RateApi getRateApi() {
        return rateApi;
    }

    public RequestQueue getRequestQueue() {
        // Built on first use with the application context, so the queue is not tied to any
        // activity's lifetime; later calls reuse the same queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public ServicesApi getServicesApi() {
        return servicesApi;
    }

    public User getSessionUser() {
        return user;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Twitter is configured with the consumer credentials read from string resources, with
        // debug logging turned on.
        TwitterConfig config = new TwitterConfig.Builder(this)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(getBaseContext().getString(R.string.consumer_key),
                        getBaseContext().getString(R.string.consumer_secret)))
                .debug(true)
                .build();
        Twitter.initialize(config);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        user = Utils.getUserSession(this);

        initApis();

    }
}
