package com.syratec.ws.admin.rest.resources.crud.domain;

import com.syratec.ws.admin.rest.common.api.validation.DomainError;
import com.syratec.ws.admin.rest.common.exception.RestAdminException;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * What a request is about (object type and id), so that the failures of its server calls become
 * REST errors that name it. Each method returns the error for the caller to throw.
 */
public interface VccContext extends Serializable {

    /** A call to the server failed. */
    RestAdminException remoteError(RemoteException e);

    /** The server failed to carry out the request. */
    RestAdminException serverError(Exception e);

    /** The object does not exist. */
    RestAdminException notFound(Exception e);

    /**
     * The object does not exist and no exception reported it, so the error has no cause.
     */
    RestAdminException notFound();

    /** The operation is not offered for this object type. */
    RestAdminException notSupported();

    /** The server's settings do not allow the request. */
    RestAdminException validationError(DomainError error);
}
