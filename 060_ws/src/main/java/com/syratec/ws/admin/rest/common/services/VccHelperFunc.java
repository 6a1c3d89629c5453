package com.syratec.ws.admin.rest.common.services;

import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.ws.admin.rest.common.exception.RestAdminException;

import java.rmi.RemoteException;

import javax.ejb.ObjectNotFoundException;

/**
 * Look-ups of server objects by id that answer a missing object with 404 and a failed call with
 * 500.
 */
public final class VccHelperFunc {

    private VccHelperFunc() {
    }

    /**
     * Returns the server object of this type and id. A missing object becomes 404 naming the type
     * and id; a failed remote call becomes 500.
     */
    public static NamedIdObject<Long> readById(Long id, ObjectType objectType, CCExtendedAdminSession adminSession) {
        try {
            return adminSession.getObjectById(objectType, id);
        } catch (RemoteException e) {
            throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ, objectType);
        } catch (ObjectNotFoundException e) {
            throw RestAdminException.objectNotFoundById(objectType, id);
        }
    }

    /** Name of the object; null for a null id. */
    public static String getNameById(ObjectType objectType, Long id, CCExtendedAdminSession adminSession) {
        // A non-null id of a missing object throws 404; it does not give null.
        return id == null ? null : readById(id, objectType, adminSession).getName();
    }
}
