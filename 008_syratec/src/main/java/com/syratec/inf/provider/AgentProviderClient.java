/*
 * Obtains an agent session through the inherited getAppSession at the "/AgentSessionProvider"
 * path. It wraps that session with LoggedProxyFactory.createLoggedProxy at Level.INFO and returns
 * it as CCAgentSession. validateCredentials is not overridden here, so it keeps the base-class
 * behaviour.
 */
package com.syratec.inf.provider;

import com.syratec.cc.interfaces.CCAgentSession;
import com.syratec.cc.interfaces.DuplicateLoginException;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.InvalidVersionException;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.interfaces.UserLockedOutException;
import com.syratec.inf.interfaces.PwdExpairedException;
import com.syratec.util.LoggedProxyFactory;

import org.apache.log4j.Level;

public class AgentProviderClient extends AppBaseProviderClient<CCAgentSession> {
    
    @Override
    public CCAgentSession getCCUserSession() 
        throws InvalidAccountException, DuplicateLoginException, PwdExpairedException, UserLockedOutException,
               InvalidVersionException, ServerUnavailableException {
        CCAgentSession ccAgentSession = getAppSession("/AgentSessionProvider");
        return LoggedProxyFactory.createLoggedProxy(ccAgentSession, CCAgentSession.class, Level.INFO);
    }
    
}
