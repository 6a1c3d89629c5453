package com.syratec.cc.workflow;

import com.syratec.cc.objects.ObjectType;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base of the visitors that gather the objects (campaigns, lists, ...) a rule refers to.
 */
public abstract class ObjectsCollectorVisitor {

    /**
     * A list, so an object referred to twice appears twice.
     */
    private final Collection<Pair<ObjectType, Long>> objectsInUse = new ArrayList<>();

    protected void addObject(ObjectType type, long id) {
        objectsInUse.add(Pair.make(type, id));
    }

    /**
     * Returns the live list, not a copy.
     */
    public Collection<Pair<ObjectType, Long>> getObjectsInUse() {
        return objectsInUse;
    }
}
