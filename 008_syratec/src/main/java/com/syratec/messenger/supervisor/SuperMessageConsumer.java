/*
 * Lazily builds one shared MessageConsumer for SuperMessenger. It is created with the property
 * name "type", and the object-update consumer is its only registered consumer.
 */
package com.syratec.messenger.supervisor;

import com.syratec.messenger.MessageConsumer;
import com.syratec.messenger.objects.ObjectUpdateNotificationConsumer;

@SuppressWarnings({"UnusedDeclaration"})
public class SuperMessageConsumer {
        // :WARNING: make sure only one instance is created and reused!
    public static MessageConsumer<SuperMessenger> getInstance() {
        // The unlocked test skips the lock once the instance exists. The second test inside the
        // lock stops two racing threads from each calling create.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = create();
                }
            }
        }
        return instance;
    }

    private static MessageConsumer<SuperMessenger> create() {
        MessageConsumer<SuperMessenger> consumer = new MessageConsumer<SuperMessenger>("type");

        // :NOTE: add messages that i would like to process!!
        consumer.addConsumer(new ObjectUpdateNotificationConsumer.Consumer<SuperMessenger>());

        return consumer;
    }

    // volatile makes a fully built consumer visible to threads that read it without taking the
    // lock.
    private static volatile MessageConsumer<SuperMessenger> instance;

    private static final Object lock = new Object();
}
