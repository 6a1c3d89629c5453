/*
 * Creates both ends of the freedom agent channel with message type 100. createMessageConsumer
 * wraps a FreedomAgentMessenger in a MethodMessageConsumer, and createMessageProducer returns a
 * FreedomAgentMessenger proxy over a PublishingService, named "freedom-agent".
 */
package com.syratec.messenger.freedom.agent;

import com.syratec.inf.notification.PublishingService;
import com.syratec.messenger.JmsMessageConsumer;
import com.syratec.messenger.MessageProducerProxy;
import com.syratec.messenger.MethodMessageConsumer;

public final class FreedomAgentNotification {

    public static JmsMessageConsumer createMessageConsumer(FreedomAgentMessenger messenger) {
        return new MethodMessageConsumer(messenger, MESSAGE_TYPE);
    }

    public static FreedomAgentMessenger createMessageProducer(PublishingService publisher) {
        return MessageProducerProxy.createProxy(FreedomAgentMessenger.class, publisher, "freedom-agent", MESSAGE_TYPE);
    }

    /**
     * The private constructor means the class offers only its static factories.
     */
    private FreedomAgentNotification() {
    }

    private static final int MESSAGE_TYPE = 100;
}
