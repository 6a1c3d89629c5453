/*
 * Lazily builds one shared MessageConsumer for SuperMessenger messages, keyed by "type" and
 * holding an ObjectUpdateNotificationConsumer.Consumer, using double-checked locking so that
 * concurrent first callers create it only once.
 */
package com.syratec.messenger.supervisor;

import com.syratec.messenger.MessageConsumer;
import com.syratec.messenger.objects.ObjectUpdateNotificationConsumer;

public class SuperMessageConsumer
{
    /**
     * Being volatile lets the unsynchronized first check see a fully built consumer that another
     * thread published.
     */
    private static volatile MessageConsumer<SuperMessenger> instance;

    private static final Object lock = new Object();

    public static MessageConsumer<SuperMessenger> getInstance()
    {
        if (instance == null)
        {
            synchronized (lock)
            {
                if (instance == null)
                {
                    instance = create();
                }
            }
        }
        return instance;
    }

    private static MessageConsumer<SuperMessenger> create()
    {
        MessageConsumer<SuperMessenger> consumer = new MessageConsumer<SuperMessenger>("type");
        consumer.addConsumer(new ObjectUpdateNotificationConsumer.Consumer());
        return consumer;
    }
}
