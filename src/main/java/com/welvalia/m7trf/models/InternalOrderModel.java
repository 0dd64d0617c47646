package com.welvalia.m7trf.models;

/**
 * The order being booked. The reservation screen and its pickers fill these fields one by one;
 * the text fields start empty, which is what the screen's check looks for.
 */
public class InternalOrderModel {

    public static int serviceId;
    public static String priceId = "";
    public static String date = "";
    public static String time = "";
    public static String city = "";
    public static int cityId;
    public static String area = "";
    public static String quality = "";
    public static int rate;
    public static String longitude = "";
    public static String latitude = "";
    public static String description = "";
    public static String video = "";
    public static int workerId;
}
