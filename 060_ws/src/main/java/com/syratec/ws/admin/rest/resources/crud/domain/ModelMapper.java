package com.syratec.ws.admin.rest.resources.crud.domain;

import java.io.Serializable;

/**
 * Makes the REST form of a server object.
 *
 * @param <R> REST model
 * @param <D> server (domain) value
 */
@FunctionalInterface
public interface ModelMapper<R, D> extends Serializable {

    /**
     * Serializable, so a lambda implementing it can be kept in serializable fields.
     */
    R mapToRest(D domainItem);
}
