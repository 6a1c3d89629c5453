/*
 * Creates both ends of the freedom supervisor channel with message type 100. createMessageConsumer
 * wraps a FreedomSupervisorMessenger in a MethodMessageConsumer, and createMessageProducer returns
 * a FreedomSupervisorMessenger proxy over a PublishingService, named "freedom-supervisor".
 */
package com.syratec.messenger.freedom.supervisor;

import com.syratec.inf.notification.PublishingService;
import com.syratec.messenger.JmsMessageConsumer;
import com.syratec.messenger.MessageProducerProxy;
import com.syratec.messenger.MethodMessageConsumer;

public final class FreedomSupervisorNotification {

    public static JmsMessageConsumer createMessageConsumer(FreedomSupervisorMessenger messenger) {
        return new MethodMessageConsumer(messenger, MESSAGE_TYPE);
    }

    public static FreedomSupervisorMessenger createMessageProducer(PublishingService publisher) {
        return MessageProducerProxy.createProxy(FreedomSupervisorMessenger.class, publisher, "freedom-supervisor", MESSAGE_TYPE);
    }

    /**
     * The private constructor means the class offers only its static factories.
     */
    private FreedomSupervisorNotification() {
    }

    private static final int MESSAGE_TYPE = 100;
}
