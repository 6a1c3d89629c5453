/*
 * Implements SuperMessenger with methods that ignore their arguments, so a subclass can override
 * only the callback it needs while the other stays a no-op.
 */
package com.syratec.messenger.supervisor;

import com.syratec.cc.objects.ObjectType;

import java.util.Collection;
import java.util.Set;

@SuppressWarnings({"EmptyMethod"})
public class SuperMessengerAdapter implements SuperMessenger {
    @Override
    public void objectRemoved(Long domainId, ObjectType objectType, Set<Long> objectIds) {

    }

    @Override
    public void objectUpdated(Long domainId, ObjectType objectType, Collection<?> values) {
    }
}
