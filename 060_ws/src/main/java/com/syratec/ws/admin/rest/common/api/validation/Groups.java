package com.syratec.ws.admin.rest.common.api.validation;

/**
 * Validation groups of the REST models: a constraint given one of them is checked only for that
 * operation.
 */
public interface Groups {

    /** Constraints checked when an object is created. */
    interface ForCreate {
    }
}
