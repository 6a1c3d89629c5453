package com.syratec.messenger.objects;

import com.syratec.cc.objects.ObjectType;

import java.util.Collection;
import java.util.Set;

/**
 * Receives changes of configuration objects of a domain (see ObjectUpdateNotification).
 */
public interface ObjectMessenger {

    /**
     * objectIds come from a removal message; the values passed to objectUpdated may have been
     * decompressed first.
     */
    void objectRemoved(Long domainId, ObjectType objectType, Set<Long> objectIds);

    void objectUpdated(Long domainId, ObjectType objectType, Collection<?> values);
}
