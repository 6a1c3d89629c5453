package com.syratec.inf.interfaces;

import java.io.Serializable;

/**
 * Base of the value copies of the entities that are not named (codes, types, statistics rows).
 */
public abstract class MetaValue implements Serializable {

    /**
     * No equality of its own, unlike NamedValue; subclasses compare by identity unless they define
     * it.
     */
    private static final long serialVersionUID = 1L;
}
