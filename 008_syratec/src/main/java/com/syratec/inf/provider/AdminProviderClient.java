/*
 * Obtains an admin session through the inherited getAppSession at the "/AdminSessionProvider"
 * path. getCCUserSession wraps that session with LoggedProxyFactory.createLoggedProxy at
 * Level.INFO before returning it typed as CCAdminSession. validateCredentials calls the same path
 * with an extra false argument.
 */
package com.syratec.inf.provider;

import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.DuplicateLoginException;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.InvalidVersionException;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.interfaces.UserLockedOutException;
import com.syratec.inf.interfaces.PwdExpairedException;
import com.syratec.util.LoggedProxyFactory;

import org.apache.log4j.Level;

public class AdminProviderClient extends AppBaseProviderClient<CCAdminSession> {
    
    @Override
    public CCAdminSession getCCUserSession() 
            throws InvalidAccountException, DuplicateLoginException, PwdExpairedException,
                   UserLockedOutException, InvalidVersionException, ServerUnavailableException {
        CCAdminSession ccAdminSession = getAppSession("/AdminSessionProvider");
        return LoggedProxyFactory.createLoggedProxy(ccAdminSession, CCAdminSession.class, Level.INFO);
    }

    @Override
    public void validateCredentials() throws InvalidAccountException, PwdExpairedException,
                                             UserLockedOutException, ServerUnavailableException,
                                             InvalidVersionException, DuplicateLoginException {
        // The result is dropped, so the call either returns normally or throws one of the declared
        // login exceptions.
        getAppSession("/AdminSessionProvider", false);
    }
}
