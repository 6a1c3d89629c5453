/*
 * Signals that a parent object is missing. Its own id field, with the getter Lombok generates for
 * it, holds the same value as the superclass's field, so both getters return the same ID; for
 * example, 7 gives "Parent object not found by id=7".
 */
package com.syratec.cc.interfaces.query;

import java.io.Serializable;

import lombok.Getter;

public class ParentObjectNotFoundByIdException extends ObjectNotFoundByIdException {
    private static final long serialVersionUID = -8608721834334223997L;

    @Getter
    private final Serializable id;

    public ParentObjectNotFoundByIdException(Serializable id) {
        this(id, "Parent object not found by id=" + id);
    }

    public ParentObjectNotFoundByIdException(Serializable id, String message) {
        super(id, message);
        this.id = id;
    }
}
