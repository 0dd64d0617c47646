/*
 * Holds the unseen notification and message counts as strings rather than numbers, so a reader has
 * to parse them before doing arithmetic. Both counts start null until a setter runs.
 */
package com.welvalia.m7trf.models;

/**
 * How many notifications and messages the user has not seen yet.
 */
public class NotificationCounter {

    private String notificationCount;
    private String messagesCount;

    public String getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(String notificationCount) {
        this.notificationCount = notificationCount;
    }

    public String getMessagesCount() {
        return messagesCount;
    }

    public void setMessagesCount(String messagesCount) {
        this.messagesCount = messagesCount;
    }
}
