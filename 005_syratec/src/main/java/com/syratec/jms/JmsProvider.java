/*
 * Declares a JMS service contract: it supplies topic connection factories, creates, looks up,
 * lists and removes topics, mostly keyed by an access token, and offers a ping check.
 */
package com.syratec.jms;

import java.util.Map;
import java.util.Set;

import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;

public interface JmsProvider {

    String SERVICE_NAME = "JMS";
    /**
     * Derived from SERVICE_NAME, so changing that constant changes this name too.
     */
    String OBJECT_NAME = "five9:service=" + SERVICE_NAME;

    TopicConnectionFactory getTopicConnectionFactory( String clientId );

    TopicConnectionFactory getSecureTopicConnectionFactory();

    Topic createTopic( String accessToken, String topicName );

    Topic getTopic( String accessToken, String topicName );

    Map<String, Topic> getActiveTopics( Set<String> accessTokens );

    void removeTopic( String topicName );

    boolean ping();

}
