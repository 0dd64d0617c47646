package com.welvalia.m7trf.models;

/**
 * An offer, shown as its image.
 */
public class OffersModel {

    private int id;
    private String photo;

    public String getPhoto() {
        return photo;
    }
}
