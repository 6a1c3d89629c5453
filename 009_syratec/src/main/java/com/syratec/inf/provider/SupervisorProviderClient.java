/*
 * Obtains a CCSupervisorSession for the shared provider client base. getCCUserSession asks the
 * inherited getAppSession for the "/SupervisorSessionProvider" path, then returns a proxy that
 * LoggedProxyFactory builds around that session for the CCSupervisorSession interface.
 */
package com.syratec.inf.provider;

import com.syratec.cc.interfaces.CCSupervisorSession;
import com.syratec.cc.interfaces.DuplicateLoginException;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.InvalidVersionException;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.interfaces.UserLockedOutException;
import com.syratec.inf.interfaces.PwdExpairedException;
import com.syratec.util.LoggedProxyFactory;

import org.apache.log4j.Level;

public class SupervisorProviderClient extends AppBaseProviderClient<CCSupervisorSession>
{
    @Override
    public CCSupervisorSession getCCUserSession() throws UserLockedOutException,
                                                         InvalidAccountException,
                                                         DuplicateLoginException,
                                                         PwdExpairedException,
                                                         ServerUnavailableException,
                                                         InvalidVersionException {
        CCSupervisorSession ccUserSession = getAppSession("/SupervisorSessionProvider");
        // Callers get the proxy, not the raw session. It is typed only to the CCSupervisorSession
        // interface, and Level.INFO is passed as its log level.
        return LoggedProxyFactory.createLoggedProxy(ccUserSession, CCSupervisorSession.class, Level.INFO);
    }
}
