package com.syratec.inf.interfaces;

/**
 * An object that has a (display) name.
 */
public interface NamedObject {

    /**
     * May be null; NamedObjectComparator orders such objects first.
     */
    String getName();
}
