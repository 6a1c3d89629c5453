package com.syratec.ws.admin.rest.resources.crud.domain;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Helpers of the server-side object operations.
 */
public final class VccCrud {

    private VccCrud() {
    }

    /** A deep copy of the value, made by serializing it (values cross the wire anyway). */
    public static <T extends Serializable> T makeCopyOfSerializable(T original) {
        // Copies the whole object graph. Every reachable object must be serializable, or
        // SerializationUtils throws SerializationException.
        return original == null ? null : SerializationUtils.clone(original);
    }
}
