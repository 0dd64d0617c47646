/*
 * Holds one notification together with two nested parts: the sending worker in Notifier and the
 * related request in Request. Both nested classes are static, so they can be created without an
 * outer NotificationModel instance.
 */
package com.welvalia.m7trf.models;

/**
 * A notification: its type and text, who sent it and, for request notifications, the request.
 */
public class NotificationModel {

    private int id;
    private String type;
    private String message;
    /**
     * created_at and is_seen keep their snake_case names, which is why their getters are
     * getCreated_at and getIs_seen. Renaming a field changes the key that a field-name-based JSON
     * mapper looks for.
     */
    private String created_at;
    private int is_seen;
    private Notifier notifierData;
    /**
     * Left null unless filled, so a caller must check getRequest before reading its id or status.
     */
    private Request request;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getIs_seen() {
        return is_seen;
    }

    public Notifier getNotifierData() {
        return notifierData;
    }

    public Request getRequest() {
        return request;
    }

    /**
     * The worker the notification comes from.
     */
    public static class Notifier {
        private int id;
        private String name;
        private String photo;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhoto() {
            return photo;
        }
    }

    /**
     * The request the notification is about.
     */
    public static class Request {
        private int id;
        private String status;

        public int getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }
    }
}
