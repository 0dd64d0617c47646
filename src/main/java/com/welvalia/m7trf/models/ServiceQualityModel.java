package com.welvalia.m7trf.models;

/**
 * A quality level the customer can ask for, shown by name.
 */
public class ServiceQualityModel {

    private String name;

    public ServiceQualityModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
