package com.syratec.inf.interfaces;

/**
 * An object that can be switched off without being removed.
 */
public interface ObjectWithActiveFlag {

    /**
     * False means switched off; the object still exists.
     */
    boolean isActive();
}
