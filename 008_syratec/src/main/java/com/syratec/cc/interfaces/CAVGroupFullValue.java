/*
 * Adds to a CAV group value a collection of its CAVs that tracks changes. Equality and hashing are
 * inherited, so two full values that differ only in their CAVs are equal.
 */
package com.syratec.cc.interfaces;

import com.syratec.util.DiffCollection;

/**
 * A CAV group with its CAVs, as a diff collection.
 */
public class CAVGroupFullValue extends CAVGroupValue {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty and has no setter; callers fill or change this same collection through getCavs.
     */
    private DiffCollection<CAVFullValue> cavs = new DiffCollection<CAVFullValue>();

    public CAVGroupFullValue(Long id, String name, String description, Long systemId) {
        super(id, name, description, systemId);
    }

    public DiffCollection<CAVFullValue> getCavs() {
        return cavs;
    }

    @Override
    public String toString() {
        return super.toString() + " cavs=" + cavs;
    }
}
