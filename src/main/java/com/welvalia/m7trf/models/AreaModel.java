package com.welvalia.m7trf.models;

/**
 * A district within a city.
 */
public class AreaModel {

    private int id;
    private String name;

    public String getName() {
        return name;
    }
}
