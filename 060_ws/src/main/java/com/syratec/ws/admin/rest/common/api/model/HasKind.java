package com.syratec.ws.admin.rest.common.api.model;

/**
 * A REST object that tells its kind.
 */
public interface HasKind {

    RObjectKind getKind();
}
