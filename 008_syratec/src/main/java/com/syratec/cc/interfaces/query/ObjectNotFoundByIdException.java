/*
 * Unchecked exception that keeps the ID that could not be found. The one-argument constructor
 * builds a message such as "Object not found by id=42".
 */
package com.syratec.cc.interfaces.query;

import java.io.Serializable;

import lombok.Getter;

public class ObjectNotFoundByIdException extends RuntimeException {
    private static final long serialVersionUID = -8608721834334223997L;

    @Getter
    private final Serializable id;

    public ObjectNotFoundByIdException(Serializable id) {
        this(id, "Object not found by id=" + id);
    }

    public ObjectNotFoundByIdException(Serializable id, String message) {
        super(message);
        this.id = id;
    }
}
