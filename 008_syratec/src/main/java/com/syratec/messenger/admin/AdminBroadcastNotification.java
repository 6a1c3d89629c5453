/*
 * Builds both ends of the administrator broadcast channel around message type 100. The consumer
 * side wraps an AdminBroadcastMessenger in a MethodMessageConsumer. The producer side is a
 * MessageProducerProxy implementing the same interface, sent through the given PublishingService
 * under "administrator".
 */
package com.syratec.messenger.admin;

import com.syratec.inf.notification.PublishingService;
import com.syratec.messenger.JmsMessageConsumer;
import com.syratec.messenger.MessageProducerProxy;
import com.syratec.messenger.MethodMessageConsumer;

public final class AdminBroadcastNotification {

    /**
     * Both factories read this one constant, so the consumer and the producer proxy are always
     * created with the same type.
     */
    private static final int MESSAGE_TYPE = 100;

    public static JmsMessageConsumer createMessageConsumer(AdminBroadcastMessenger messageConsumer) {
        return new MethodMessageConsumer(messageConsumer, MESSAGE_TYPE);
    }
    
    public static AdminBroadcastMessenger createMessageProducer(PublishingService pubService) {
        return MessageProducerProxy.createProxy(
                AdminBroadcastMessenger.class, pubService
                , "administrator", MESSAGE_TYPE);
    }

    private AdminBroadcastNotification() {
    }
}
