package com.welvalia.m7trf.models;

/**
 * One conversation: the other person, and the last message between the two.
 */
public class ChatConversationListModel {

    private int userId;
    private String name;
    private String photo;
    private String lastMessage;
    private String createdAt;

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
