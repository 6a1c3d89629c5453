/*
 * Declares a topic session accessor and message publishing, optionally with a time-to-live.
 */
package com.syratec.inf.stats;

import javax.jms.Message;
import javax.jms.TopicSession;

public interface TopicProvider {

    public TopicSession getSession();
    public void publish(Message message);
    public void publish(Message message, long ttl);
}
