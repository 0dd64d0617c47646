package com.welvalia.m7trf.models;

/**
 * One service type with its price, listed by name.
 */
public class PricesModel {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
