package com.syratec.ws.admin.rest.resources.crud.domain;

import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.inf.interfaces.IdObject;

import java.io.Serializable;
import java.util.Collection;

/**
 * The create/read/update/delete operations on one kind of server object, through the caller's admin
 * session; failures are thrown as the REST errors of the request's context.
 *
 * @param <D> server (domain) value
 * @param <K> its key
 */
public interface ContextualVccEntityCrud<D, K extends Serializable> extends Serializable {

    /** A copy to change without touching the original. */
    D makeCopyOf(D original);

    /**
     * Returns the id of the new object, which the caller turns into the REST id.
     */
    IdObject<K> create(D newItem, CCExtendedAdminSession adminSession, VccContext context);

    D read(K objectId, CCExtendedAdminSession adminSession, VccContext context);

    Collection<D> readAll(CCExtendedAdminSession adminSession, VccContext context);

    /**
     * Takes the unchanged original and the changed candidate, so the two can be compared.
     * makeCopyOf lets the candidate change while the original stays as read.
     */
    void update(D original, D candidate, CCExtendedAdminSession adminSession, VccContext context);

    /**
     * Returns the object as it was before deletion.
     */
    D delete(K objectId, CCExtendedAdminSession adminSession, VccContext context);
}
