package com.welvalia.m7trf.models;

/**
 * A city the app serves.
 */
public class CitiesModel {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
