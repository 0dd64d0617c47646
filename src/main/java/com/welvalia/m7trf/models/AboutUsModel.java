/*
 * Holds the about-us text and five social-link strings. There is no constructor or setter, so each
 * field stays null unless something fills it by reflection, as Gson does when it parses JSON into
 * a class.
 */
package com.welvalia.m7trf.models;

/**
 * The about-us page: its text and the social links shown under it.
 */
public class AboutUsModel {

    private String content;
    private String facebook;
    private String twitter;
    private String youtube;
    private String whatsApp;
    private String snapChat;

    public String getContent() {
        return content;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getYoutube() {
        return youtube;
    }

    public String getWhatsApp() {
        return whatsApp;
    }

    public String getSnapChat() {
        return snapChat;
    }
}
