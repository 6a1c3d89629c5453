package com.syratec.ws.admin.rest.resources.crud.domain;

import java.io.Serializable;

/**
 * Makes the context of a request on one object.
 */
public class VccContextFactory implements Serializable {

    private static final long serialVersionUID = 1L;

    public VccContext createForId(String objectType, String objectId) {
        // Each call makes a new, immutable context, and either argument may be null.
        return RestfulVccContext.builder().objectType(objectType).objectId(objectId).build();
    }
}
