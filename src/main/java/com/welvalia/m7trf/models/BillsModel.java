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

    public String getPrice() {
        return price;
    }
}
