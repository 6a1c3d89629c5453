/*
 * Asks the administrator session to create a session ticket for a user and software name, and
 * returns the ticket string. Each of the three checked exceptions the call can raise is turned
 * into an exception built by the given VccContext.
 */
package com.syratec.ws.admin.rest.users.services;

import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.inf.interfaces.UserLaunchException;
import com.syratec.ws.admin.rest.resources.crud.domain.VccContext;

import java.io.Serializable;
import java.rmi.RemoteException;

import javax.ejb.ObjectNotFoundException;

public class UserTicketsService implements Serializable {

    private static final long serialVersionUID = -1370843453701816106L;

    public String createTicket(Long userId, String softwareName, CCExtendedAdminSession adminSession, VccContext context) {
        try {
            // RemoteException becomes a remote error, UserLaunchException a server error, and
            // ObjectNotFoundException a not-found error.
            return adminSession.createUserSessionTicket(userId, softwareName);
        } catch (RemoteException e) {
            throw context.remoteError(e);
        } catch (UserLaunchException e) {
            throw context.serverError(e);
        } catch (ObjectNotFoundException e) {
            throw context.notFound(e);
        }
    }
}
