/*
 * Implements SuperMessenger by publishing object-change notifications on the "supervisor" topic
 * through a PublishingService. Each call first asks the static SuperObjectsConvertor whether the
 * object type is supported. Unsupported types are dropped with no message and no error.
 */
package com.syratec.messenger.supervisor;

import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.objects.ObjectsConvertor;
import com.syratec.cc.objects.SuperObjectsConvertor;
import com.syratec.inf.notification.NotificationMessage;
import com.syratec.inf.notification.PublishingService;
import com.syratec.messenger.objects.ObjectUpdateNotification;

import java.util.Collection;
import java.util.Set;

public final class SuperMessageProducer implements SuperMessenger {
    public SuperMessageProducer(PublishingService publishingService) {
        this.publishingService = publishingService;
    }

    @Override
    public void objectRemoved(Long domainId, ObjectType objectType, Set<Long> objectIds) {
        if (typeSupported(objectType)) {
            publish(new ObjectUpdateNotification.ObjectsRemovedMessage("supervisor", domainId, objectType, objectIds));
        }
    }

    @Override
    public void objectUpdated(Long domainId, ObjectType objectType, Collection values) {
        if (typeSupported(objectType)) {
            // The raw Collection is passed on unchecked. ObjectsUpdatedMessage expects
            // NamedIdObject<Long> elements and copies them into its payload list.
            publish(new ObjectUpdateNotification.ObjectsUpdatedMessage("supervisor", domainId, objectType, values));
        }
    }

    private void publish(NotificationMessage msg) {
        publishingService.publishMessage(msg);
    }

    private static boolean typeSupported(ObjectType objectType) {
        return CONVERTOR.typeSupported(objectType);
    }

    public static ObjectsConvertor getConvertor() {
        return CONVERTOR;
    }

    private final PublishingService publishingService;

    /**
     * One static convertor serves every producer instance, and getConvertor also hands it out.
     */
    private static final SuperObjectsConvertor CONVERTOR = new SuperObjectsConvertor();
}
