package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.RoledId;

/**
 * Sends messages to other users
 */
public interface SendMessageListener 
{
    /**
     * Sends message to the selected recipients
     * @param message - message for recipients
     * @param sendToRecipientId - selected recipients
     */
    void sendMessage(String message, RoledId[] sendToRecipientId);
}
