package com.welvalia.m7trf.models;

/**
 * A worker who offers a service, as listed for the customer to choose from.
 */
public class AllWorkersModel {

    private int id;
    private String name;
    private String photo;
    private int rate;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public int getRate() {
        return rate;
    }
}
