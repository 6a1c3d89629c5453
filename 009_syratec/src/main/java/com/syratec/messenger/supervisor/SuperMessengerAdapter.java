/*
 * Gives a SuperMessenger whose objectUpdated and objectRemoved do nothing, so a subclass can
 * override only the callbacks it needs.
 */
package com.syratec.messenger.supervisor;

import com.syratec.cc.objects.ObjectType;

import java.util.Collection;
import java.util.Set;

public class SuperMessengerAdapter
    implements SuperMessenger
{

    @Override
    public void objectUpdated(Long domainId, ObjectType objectType, Collection<?> source) {

    }

    @Override
    public void objectRemoved(Long domainId, ObjectType objectType, Set<Long> objectsToRemove) {

    }

}
