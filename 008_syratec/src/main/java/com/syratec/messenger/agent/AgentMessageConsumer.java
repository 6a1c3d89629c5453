/*
 * Lazily builds one process-wide MessageConsumer for agent messages and registers the agent-side
 * handlers on it. Callers reach it only through getInstance. Each registered handler declares its
 * own message type through getMessageType, and they all share the AgentMessenger target type.
 */
package com.syratec.messenger.agent;

import com.syratec.messenger.MessageConsumer;
import com.syratec.messenger.objects.ObjectUpdateNotificationConsumer;

public class AgentMessageConsumer {

    /**
     * volatile makes the fully built consumer visible to threads that read it outside the lock in
     * getInstance.
     */
    private static volatile MessageConsumer<AgentMessenger> instance;

    private static final Object lock = new Object();

    public static MessageConsumer<AgentMessenger> getInstance() {
        // Double-checked locking. The unlocked check keeps the path lock-free once the consumer is
        // built, and the second check inside the lock stops two racing threads from both calling
        // create.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = create();
                }
            }
        }
        return instance;
    }

    private static MessageConsumer<AgentMessenger> create() {
        // instance is assigned only after create returns, so every handler below is already added
        // before any other thread can see the consumer.
        MessageConsumer<AgentMessenger> consumer = new MessageConsumer<AgentMessenger>("type");
        consumer.addConsumer(new ObjectUpdateNotificationConsumer.Consumer<AgentMessenger>());
        consumer.addConsumer(new UserUpdatedNotificationConsumer.Consumer());
        consumer.addConsumer(new CRMSessionCreatedConsumer());
        consumer.addConsumer(new CRMRecordChangedConsumer());
        consumer.addConsumer(new MakeCallResultNotificationConsumer.Consumer());
        consumer.addConsumer(new CallDisconnectedNotificationConsumer.Consumer());
        consumer.addConsumer(new ParkedCallDisconnectNotificationConsumer.Consumer());
        consumer.addConsumer(new CallReparkedNotificationConsumer.Consumer());
        consumer.addConsumer(new ConsultCallConnectedNotificationConsumer.Consumer());
        consumer.addConsumer(new ConsultCallDisconnectNotificationConsumer.Consumer());
        consumer.addConsumer(new ConferenceCallConnectedNotificationConsumer.Consumer());
        consumer.addConsumer(new NewVoicemailNotificationConsumer.Consumer());
        consumer.addConsumer(new VoicemailRevokedNotificationConsumer.Consumer());
        consumer.addConsumer(new AutoRecordingInfoNotificationConsumer.Consumer());
        consumer.addConsumer(new ActiveCallInfoNotificationConsumer.Consumer());
        consumer.addConsumer(new CallInfoUpdateNotificationConsumer.Consumer());
        consumer.addConsumer(new PlayDoneNotificationConsumer.Consumer());
        return consumer;
    }
}
