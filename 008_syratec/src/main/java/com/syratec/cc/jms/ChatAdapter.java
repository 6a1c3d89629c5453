package com.syratec.cc.jms;

import javax.jms.Topic;

/**
 * A {@link ChatListener} that ignores both events; override the ones of interest.
 */
public class ChatAdapter implements ChatListener {

    @Override
    public void chatCreated(String chatId, Topic chatTopic) {
    }

    @Override
    public void chatDestroyed(String chatId) {
    }
}
