package com.welvalia.m7trf.models;

/**
 * One chat message. For an image message the message text is the image's address.
 */
public class ChatRoomModel {

    private int senderId;
    private String message;
    private boolean isImage;
    private String createdAt;

    public ChatRoomModel(int senderId, String message, boolean isImage, String createdAt) {
        this.senderId = senderId;
        this.message = message;
        this.isImage = isImage;
        this.createdAt = createdAt;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getMessage() {
        return message;
    }

    public boolean isImage() {
        return isImage;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
