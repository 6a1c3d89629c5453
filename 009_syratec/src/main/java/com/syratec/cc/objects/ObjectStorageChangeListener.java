package com.syratec.cc.objects;

import com.syratec.inf.interfaces.NamedIdObject;

import java.util.EventListener;

/**
 * Told of every change of an {@link ObjectStorage} it is added to.
 */
public interface ObjectStorageChangeListener<T extends NamedIdObject<Long>> extends EventListener {

    /**
     * The event carries objects of the same type T as the storage it comes from.
     */
    void onObjectStorageChanged(ObjectStorageChangeEvent<T> event);
}
