/*
 * Provides static factories joining FreedomSupervisorMessenger to messaging under message type 100
 * and the name "freedom-supervisor". createMessageConsumer wraps a handler, and
 * createMessageProducer wraps a PublishingService.
 */
package com.syratec.messenger.freedom.supervisor;

import com.syratec.inf.notification.PublishingService;
import com.syratec.messenger.JmsMessageConsumer;
import com.syratec.messenger.MessageProducerProxy;
import com.syratec.messenger.MethodMessageConsumer;

/**
 * FreedomSupervisorMessenger wrapper that handle method invocation to <tt>MethodMessageConsumer</tt>, <tt>MessageProducerProxy</tt>.
 */
public final class FreedomSupervisorNotification {

    /**
     * Shared by both factories; the agent and stats notification classes also use 100.
     */
    private static final int MESSAGE_TYPE = 100;

    /**
     * Private, so the class is used only through its static factories.
     */
    private FreedomSupervisorNotification() {}

    public static JmsMessageConsumer createMessageConsumer(FreedomSupervisorMessenger consumer ) {

        return new MethodMessageConsumer( consumer, MESSAGE_TYPE );
    }

    public static FreedomSupervisorMessenger createMessageProducer( PublishingService producer ) {

        return (FreedomSupervisorMessenger) MessageProducerProxy.createProxy( FreedomSupervisorMessenger.class, producer,
                "freedom-supervisor", MESSAGE_TYPE );
    }

}
