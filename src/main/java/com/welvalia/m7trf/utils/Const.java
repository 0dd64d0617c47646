/*
 * Builds each endpoint address by appending a path to BASE_URL. All values are fixed during static
 * initialisation, so pointing the app at another server takes only the one system property, set
 * before Const first loads.
 */
package com.welvalia.m7trf.utils;

/**
 * Every server address the app calls. All of them hang off one base address, a setting read from
 * the "m7trf.server" system property when this class loads; it defaults to this machine.
 */
public class Const {

    public static final String BASE_URL = System.getProperty("m7trf.server", "http://localhost:8000/api/");

    // authentication
    public static final String LOGIN_URL = BASE_URL + "login";
    public static final String SIGNUP_URL = BASE_URL + "signup";
    public static final String SOCIAL_LOGIN = BASE_URL + "social_login";
    public static final String ACCOUNT_ACTIVATION = BASE_URL + "activation";
    public static final String FORGOT_PASSWORD = BASE_URL + "forgot_password";
    public static final String RESET_PASSWORD = BASE_URL + "reset_password";
    public static final String CHECK_TOKEN = BASE_URL + "check_token";
    /**
     * UpdateProfileApi appends the token and profile fields to this address as a query string and
     * posts the avatar as a multipart body.
     */
    public static final String UPDATE_PROFILE = BASE_URL + "update_profile";

    // services and places
    public static final String GET_SERVICES = BASE_URL + "services";
    public static final String GET_SERVICE_SLIDER = BASE_URL + "slider";
    public static final String GET_SERVICE_TYPE = BASE_URL + "service_types";
    public static final String GET_CITIES = BASE_URL + "cities";
    public static final String GET_AREAS = BASE_URL + "areas";
    public static final String GET_WORKERS = BASE_URL + "workers";

    // orders
    public static final String MAKE_ORDER = BASE_URL + "make_order";
    public static final String MAKE_ORDER_TO_ALL_WORKERS = BASE_URL + "make_order_all";
    public static final String GET_USER_ORDERS = BASE_URL + "orders";
    public static final String DELETE_USER_ORDER = BASE_URL + "delete_order";
    public static final String RATE_ORDER = BASE_URL + "rate";
    public static final String GET_BILLS = BASE_URL + "bills";

    // offers, notifications and chat
    public static final String GET_OFFERS = BASE_URL + "offers";
    public static final String GET_USER_NOTIFICATIONS = BASE_URL + "notifications";
    public static final String SET_NOTIFICATION_SEEN = BASE_URL + "notification_seen";
    public static final String NOTIFICATIONS_COUNT = BASE_URL + "notifications_count";
    public static final String GET_USER_CONVERSATIONS = BASE_URL + "conversations";
    public static final String GET_OLD_MESSAGES = BASE_URL + "messages";
    public static final String SEND_MESSAGES = BASE_URL + "send_message";

    // settings
    public static final String TERMS = BASE_URL + "terms";
    public static final String ABOUT_US = BASE_URL + "about";
    public static final String CONTACT_US = BASE_URL + "contact_us";
}
