package com.syratec.cc.jms;

import javax.jms.Topic;

/**
 * Told when a chat session of the client starts and ends.
 */
public interface ChatListener {

    void chatCreated(String chatId, Topic chatTopic);

    /**
     * Gets the chat id only; the topic came with chatCreated.
     */
    void chatDestroyed(String chatId);
}
