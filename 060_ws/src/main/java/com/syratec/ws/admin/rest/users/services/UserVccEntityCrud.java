package com.syratec.ws.admin.rest.users.services;

import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.cc.interfaces.UserCountLimitException;
import com.syratec.cc.interfaces.UserExtensionLimitException;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.ws.admin.rest.common.exception.RestAdminException;
import com.syratec.ws.admin.rest.common.services.crud.templates.TxResult;
import com.syratec.ws.admin.rest.resources.crud.domain.VccContext;

import java.io.Serializable;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server-side operations on users made by the REST services.
 */
public class UserVccEntityCrud implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(UserVccEntityCrud.class);

    /**
     * Creates the user of the given name with the server's defaults, the first step of a user's
     * creation; the rest of the request is then merged onto it and saved. The result undoes the
     * creation (removes the user) if a later step fails. The domain's user and extension limits
     * stay in force: a user beyond them is refused.
     */
    public TxResult<UserValue> prepareDefaultDomainItem(String userName, CCExtendedAdminSession adminSession,
                                                        VccContext context) {
        // The catches map server failures to REST errors. Remote faults go to the context's remote
        // error, limits to 403 Forbidden, and find or create failures to its server error.
        UserValue created;
        try {
            created = adminSession.createUser(userName);
        } catch (RemoteException e) {
            throw context.remoteError(e);
        } catch (UserCountLimitException | UserExtensionLimitException e) {
            // 403, not a server error: the request is well formed, but the domain's limits refuse
            // it.
            throw new RestAdminException(Response.Status.FORBIDDEN,
                    "The user limit of the domain is reached: " + e.getMessage(), e);
        } catch (FinderException | CreateException e) {
            throw context.serverError(e);
        }
        // The undo step removes the user by name. It therefore must run only for a user this call
        // created.
        return TxResult.of(created, () -> removeCreatedUser(userName, adminSession));
    }

    /**
     * Never throws: a failed removal is only logged, and the user then stays on the server.
     */
    private static void removeCreatedUser(String userName, CCExtendedAdminSession adminSession) {
        try {
            adminSession.removeUser(userName);
        } catch (Exception e) {
            log.error("Failed to remove the user [{}] created by a failed request", userName, e);
        }
    }
}
