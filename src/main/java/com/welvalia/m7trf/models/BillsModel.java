package com.welvalia.m7trf.models;

/**
 * A bill for a rated request: what the customer paid for it.
 */
public class BillsModel {

    private int id;
    private int requestId;
    private String service;
    private String price;
    private String date;

    public int getId() {
        return id;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getService() {
        return service;
    }

    public String getPrice() {
        return price;
    }

    public String getDate() {
        return date;
    }
}
