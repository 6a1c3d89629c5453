/*
 * Provides static factories that pair FreedomAgentMessenger with the messaging layer. One wraps a
 * handler as a JmsMessageConsumer, and the other returns a FreedomAgentMessenger proxy over a
 * PublishingService under the name "freedom-agent".
 */
package com.syratec.messenger.freedom.agent;

import com.syratec.inf.notification.PublishingService;
import com.syratec.messenger.JmsMessageConsumer;
import com.syratec.messenger.MessageProducerProxy;
import com.syratec.messenger.MethodMessageConsumer;

public final class FreedomAgentNotification {

    /**
     * Passed to both factories. The stats and supervisor notification classes use the same value
     * 100 and differ only in the name string.
     */
    private static final int MESSAGE_TYPE = 100;

    private FreedomAgentNotification() {}

    public static JmsMessageConsumer createMessageConsumer( FreedomAgentMessenger consumer ) {

        return new MethodMessageConsumer( consumer, MESSAGE_TYPE );
    }

    public static FreedomAgentMessenger createMessageProducer( PublishingService producer ) {

        return (FreedomAgentMessenger) MessageProducerProxy.createProxy( FreedomAgentMessenger.class, producer,
                                                                         "freedom-agent", MESSAGE_TYPE );
    }

}
