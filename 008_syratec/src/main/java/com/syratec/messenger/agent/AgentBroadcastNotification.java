/*
 * Creates producer proxies for the agent broadcast channel, with message type 99 under "agent".
 * The second overload also passes a time-to-live and a null final argument to the longer
 * createProxy overload. The first overload uses the shorter createProxy call.
 */
package com.syratec.messenger.agent;

import com.syratec.inf.notification.PublishingService;
import com.syratec.messenger.MessageProducerProxy;

public final class AgentBroadcastNotification {

    private static final int MESSAGE_TYPE = 99;

    public static AgentBroadcastMessenger createMessageProducer(PublishingService pubService) {
        return MessageProducerProxy.createProxy(AgentBroadcastMessenger.class, pubService,
                "agent", MESSAGE_TYPE);
    }

    public static AgentBroadcastMessenger createMessageProducer(
            PublishingService pubService, long timeToLive) {
        return MessageProducerProxy.createProxy(AgentBroadcastMessenger.class, pubService
                , "agent", MESSAGE_TYPE, timeToLive, null);
    }

    private AgentBroadcastNotification() {
    }
}
