package com.welvalia.m7trf.models;

/**
 * The signed-in customer as the server sends it under "user". The whole object is kept in the
 * saved session, so it also carries the local loggedIn flag.
 */
public class User {

    private int id = -1;
    private String token;
    private String name;
    private String email;
    private String phoneNumber;
    private String city;
    private String profileImage;
    private String isSuspended;
    private String code;
    private boolean loggedIn;

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCity() {
        return city;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getIsSuspended() {
        return isSuspended;
    }

    /**
     * The 4-digit activation code the server sends with a new account.
     */
    public String getCode() {
        return code;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
