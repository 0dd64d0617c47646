package com.welvalia.m7trf.models;

/**
 * One image of the services slider.
 */
public class ServiceSliderModel {

    private int id;
    private String image;

    public String getImage() {
        return image;
    }
}
