/*
 * Callback for code that delivers a single incoming chat message.
 */
package com.welvalia.m7trf.controllers.Listeners;

import com.welvalia.m7trf.models.ChatRoomModel;

public interface ReceiveMessage {
    public void onReceiveMessage(ChatRoomModel message);
}
