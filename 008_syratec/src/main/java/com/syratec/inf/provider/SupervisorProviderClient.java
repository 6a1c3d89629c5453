/*
 * Provides the client side of a supervisor session. It gets a CCSupervisorSession from the
 * "/SupervisorSessionProvider" path through the inherited getAppSession and returns it wrapped in
 * a proxy built by LoggedProxyFactory.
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

public class SupervisorProviderClient extends AppBaseProviderClient<CCSupervisorSession> {

  @Override
  public CCSupervisorSession getCCUserSession() throws InvalidAccountException,
                                                       DuplicateLoginException, PwdExpairedException, UserLockedOutException, InvalidVersionException,
                                                       ServerUnavailableException {
    CCSupervisorSession session = getAppSession("/SupervisorSessionProvider");
    // The caller receives the proxy rather than the raw session, and LoggedProxyFactory is asked
    // to log at INFO level.
    return LoggedProxyFactory.createLoggedProxy(session, CCSupervisorSession.class, Level.INFO);
  }


}
