/*
 * Looks up an id's name in the given object storage, so that storage can serve wherever a Getter
 * from a Long id to a String is expected.
 */
package com.syratec.cc.ui;

import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.util.Getter;

/** The name of the object with the id. */
public class NameByIdGetter implements Getter<Long, String> {

    private final ObjectStorage<? extends NamedIdObject<Long>> storage;

    public NameByIdGetter(ObjectStorage<? extends NamedIdObject<Long>> storage) {
        this.storage = storage;
    }

    public String get(Long id) {
        return storage.getName(id);
    }
}
