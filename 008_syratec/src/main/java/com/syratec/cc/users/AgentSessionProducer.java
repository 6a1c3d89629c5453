/*
 * Produces agent sessions for UserSessionProducerBase. Before building a CCAgentSessionImpl it
 * checks the licensed agent count and the per-application client limit, and either failure raises
 * ServerUnavailableException with code 10. The restore hook suspends the user's active calls
 * through the call manager. The replace hook also moves the calls to the new session before
 * logging the old one out.
 */
package com.syratec.cc.users;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.CallProcessingException;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.spi.CCAgentSessionImpl;
import com.syratec.cc.spi.CCUserSessionImpl;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.domain.LoginProperties;
import com.syratec.inf.interfaces.AgentApplicationType;
import com.syratec.inf.interfaces.KnownException;

import java.rmi.RemoteException;

class AgentSessionProducer extends UserSessionProducerBase{

	public AgentSessionProducer(CallCenterService ccs) {
		super(ccs);
	}
	
	/**
	 * This is static so ExtendedAgentSessionProducer can reuse it. The test is strictly greater
	 * than: with 10 licensed agents, a count of 10 passes and 11 throws.
	 */
	static void checkLimits(CallCenterService ccs, AgentApplicationType applicationType) throws ServerUnavailableException {
        ExtentsLocal extents = ccs.getExtentsLocal();
        CCUserSessionManager um = ccs.getUserSessionManager();
        if (um.getAllAgentCount() > extents.getNumAgents()) {
			throw new ServerUnavailableException("Maximum agent count has been reached.",
					 10);
		}
        try {
			um.checkClientsCount(applicationType);
		} catch (KnownException e) {
			throw new ServerUnavailableException(e.getMessage(), 10, e);
		}
	}

	@Override
	protected CCUserSessionImpl createSessionObject(CCSessionId sessionId, LoginProperties props)
			throws RemoteException, ServerLoginException {
		checkLimits(getCCS(), props.getAgentApplicationType());
		return new CCAgentSessionImpl(sessionId, props, getCCS());		
	}

	@Override
	protected String getSessionType() {
		return "Agent";
	}
	
	@Override
	protected void prepareSessionRestore(Long userId) throws CallProcessingException {
		getCCS().getCallManager().suspendActiveCallsForUser(userId);
	}

	@Override
	protected void replaceSession(CCUserSessionImpl oldSession, CCSessionId newSessId)
			throws RemoteException, InvalidAccountException, CallProcessingException {
		// Calls are suspended and reassigned to newSessId while the old session still exists;
		// logout comes last.
		getCCS().getCallManager().suspendActiveCallsForUser(oldSession.getUserId());
		getCCS().getCallManager().assignCallsToNewSession(oldSession.getCCSessionId(), newSessId);
		getCCS().getUserSessionManager().logoutSession(oldSession);
	}

	@Override
	protected boolean hasActiveCalls(Long userId) {
		return getCCS().getCallManager().haveActiveCallOnUser(userId);
	}
	
	

}
