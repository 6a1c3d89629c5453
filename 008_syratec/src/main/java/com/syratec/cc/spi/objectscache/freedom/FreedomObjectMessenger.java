/*
 * Binds a fixed messenger to a lookup from object type to notifier, so callers pass only the type
 * and the changed values.
 */
package com.syratec.cc.spi.objectscache.freedom;

import com.syratec.cc.interfaces.freedom.UpdatedValue;
import com.syratec.cc.objects.ObjectType;

import java.io.Serializable;
import java.util.Collection;
import java.util.function.Function;

public final class FreedomObjectMessenger<M> {
    private final M messenger;
    private Function<ObjectType, FreedomObjectNotifier<M, ?>> getNotifier;

    public FreedomObjectMessenger(M messenger, Function<ObjectType, FreedomObjectNotifier<M, ?>> getNotifier) {
        this.messenger = messenger;
        this.getNotifier = getNotifier;
    }

    @SuppressWarnings("unchecked")
    public <V extends Serializable> void objectUpdated(ObjectType objectType, Collection<UpdatedValue<V>> values) {
        // This is an unchecked cast, so the values must match the value type the notifier was
        // registered with. A type with no notifier is dropped without error.
        FreedomObjectNotifier<M, V> notifier = (FreedomObjectNotifier<M, V>) getNotifier.apply(objectType);
        if(notifier != null) {
            notifier.objectUpdated(messenger, values);
        }
    }
}
