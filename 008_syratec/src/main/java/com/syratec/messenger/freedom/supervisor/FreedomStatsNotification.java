/*
 * Creates both ends of the freedom stats channel with message type 100. createMessageConsumer
 * wraps a FreedomStatsMessenger in a MethodMessageConsumer, and createMessageProducer returns a
 * FreedomStatsMessenger proxy over a PublishingService, named "freedom-stats".
 */
package com.syratec.messenger.freedom.supervisor;

import com.syratec.inf.notification.PublishingService;
import com.syratec.messenger.JmsMessageConsumer;
import com.syratec.messenger.MessageProducerProxy;
import com.syratec.messenger.MethodMessageConsumer;

public final class FreedomStatsNotification {
    /**
     * The private constructor means the class offers only its static factories.
     */
    private FreedomStatsNotification() {
    }

    public static JmsMessageConsumer createMessageConsumer(FreedomStatsMessenger messenger) {
        return new MethodMessageConsumer(messenger, MESSAGE_TYPE);
    }

    public static FreedomStatsMessenger createMessageProducer(PublishingService publisher) {
        return MessageProducerProxy.createProxy(FreedomStatsMessenger.class, publisher, "freedom-stats", MESSAGE_TYPE);
    }

    private static final int MESSAGE_TYPE = 100;
}
