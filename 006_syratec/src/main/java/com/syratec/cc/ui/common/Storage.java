package com.syratec.cc.ui.common;

import com.syratec.inf.interfaces.NamedIdObject;

import java.util.Collection;

/** A read-only set of named objects, by id. */
public interface Storage<T extends NamedIdObject<Long>> {

    /**
     * Collection promises no order of the values.
     */
    Collection<T> getValues();

    T findById(Long id);

    /** The name of the object (null when there is none with the id). */
    String getName(Long id);
}
