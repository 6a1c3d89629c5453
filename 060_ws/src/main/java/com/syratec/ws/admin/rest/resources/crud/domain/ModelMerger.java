package com.syratec.ws.admin.rest.resources.crud.domain;

import java.io.Serializable;

/**
 * Copies what a REST object sets onto a server object and returns the server object.
 *
 * @param <R> REST model
 * @param <D> server (domain) value
 */
@FunctionalInterface
public interface ModelMerger<R, D> extends Serializable {

    /**
     * The given domain item may be changed in place. Pass a copy to keep the original.
     */
    D mergeWithDomain(R restItem, D domainItem);
}
