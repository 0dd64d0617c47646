/*
 * Holds one home-grid service as an id, a display name and an image address, all read through
 * getters.
 */
package com.welvalia.m7trf.models;

/**
 * A service on the home grid.
 */
public class ServicesModel {

    private int id;
    private String name;
    private String image;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
