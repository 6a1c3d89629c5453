/*
 * Offers a read-only CRUD view of master/backup DNIS values through an admin session. readAll
 * fetches the whole list from the session, and read scans that list for the entry whose master
 * DNIS id equals the requested id. create, update and delete throw the context's not-supported
 * error. A RemoteException from the session is turned into the context's remote error.
 */
package com.syratec.ws.admin.rest.api.systemsettings.dnises.domain;

import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.inf.interfaces.IdObject;
import com.syratec.inf.interfaces.MasterBackupDNISValue;
import com.syratec.junit.connect.NotTested;
import com.syratec.junit.connect.Tested;
import com.syratec.ws.admin.rest.common.api.util.NullSafe;
import com.syratec.ws.admin.rest.resources.crud.domain.ContextualVccEntityCrud;
import com.syratec.ws.admin.rest.resources.crud.domain.VccContext;
import com.syratec.ws.admin.rest.resources.crud.domain.VccCrud;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Objects;

@Tested
public class DnisVccEntityCrud implements ContextualVccEntityCrud<MasterBackupDNISValue, Long> {

    private static final long serialVersionUID = -3618936740203725051L;

    @NotTested
    @Override public MasterBackupDNISValue makeCopyOf(MasterBackupDNISValue original) {
        return VccCrud.makeCopyOfSerializable(original);
    }

    @Override public IdObject<Long>
    create(MasterBackupDNISValue newItem, CCExtendedAdminSession adminSession, VccContext context) {
        // Creating entries through this resource is rejected; notSupported() yields the exception
        // that is thrown.
        throw context.notSupported();
    }

    @Override public MasterBackupDNISValue
    read(Long objectId, CCExtendedAdminSession adminSession, VccContext context) {
        // Each call re-fetches and scans the full list. The key is the master DNIS id, not the
        // value's own id, and entries with no master DNIS are skipped. If nothing matches, the
        // context's not-found error is thrown.
        return NullSafe.findFirst(readAll(adminSession, context),
                dnis -> dnis.getMasterDNIS() != null && Objects.equals(dnis.getMasterDNIS().getId(), objectId)).orElseThrow(() -> context.notFound());
    }

    @Override public Collection<MasterBackupDNISValue> readAll(CCExtendedAdminSession adminSession, VccContext context) {
        try {
            return adminSession.getMasterBackupDNISs();
        } catch (RemoteException e) {
            // Checked remote failures are rethrown as the context's unchecked error, so callers
            // need no RemoteException handling.
            throw context.remoteError(e);
        }
    }

    @Override public void
    update(MasterBackupDNISValue original, MasterBackupDNISValue candidate, CCExtendedAdminSession adminSession, VccContext context) {
        throw context.notSupported();
    }

    @Override public MasterBackupDNISValue
    delete(Long objectId, CCExtendedAdminSession adminSession, VccContext context) {
        throw context.notSupported();
    }
}
