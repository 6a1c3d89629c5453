/*
 * Provides static factories linking FreedomStatsMessenger to messaging. A handler becomes a
 * JmsMessageConsumer, and a PublishingService is wrapped in a FreedomStatsMessenger proxy named
 * "freedom-stats".
 */
package com.syratec.messenger.freedom.supervisor;

import com.syratec.inf.notification.PublishingService;
import com.syratec.messenger.JmsMessageConsumer;
import com.syratec.messenger.MessageProducerProxy;
import com.syratec.messenger.MethodMessageConsumer;

public final class FreedomStatsNotification {

    /**
     * The same value is passed to both the consumer and the proxy.
     */
    private static final int MESSAGE_TYPE = 100;

    private FreedomStatsNotification() {
    }

    public static JmsMessageConsumer createMessageConsumer( FreedomStatsMessenger consumer ) {

        return new MethodMessageConsumer( consumer, MESSAGE_TYPE );
    }

    public static FreedomStatsMessenger createMessageProducer( PublishingService producer ) {

        return (FreedomStatsMessenger) MessageProducerProxy.createProxy( FreedomStatsMessenger.class, producer,
                "freedom-stats", MESSAGE_TYPE );
    }

}
