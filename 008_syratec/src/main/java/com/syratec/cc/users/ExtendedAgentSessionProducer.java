/*
 * Produces extended agent sessions in the same way as AgentSessionProducer. It reuses
 * AgentSessionProducer.checkLimits before building a CCExtendedAgentSessionImpl and reports the
 * Agent session type. It uses the same call manager steps to suspend calls on restore and to move
 * calls to a replacement session.
 */
package com.syratec.cc.users;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.CallProcessingException;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.cc.spi.CCExtendedAgentSessionImpl;
import com.syratec.cc.spi.CCUserSessionImpl;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.domain.LoginProperties;

import java.rmi.RemoteException;

class ExtendedAgentSessionProducer extends UserSessionProducerBase {

	ExtendedAgentSessionProducer(CallCenterService ccs) {
		super(ccs);
	}

	@Override
	protected CCUserSessionImpl createSessionObject(CCSessionId sessionId, LoginProperties props) throws RemoteException, ServerLoginException {
		// Limit failures surface as ServerUnavailableException, while the supervisor producers
		// raise InvalidAccountException.
		AgentSessionProducer.checkLimits(getCCS(), props.getAgentApplicationType());
		return new CCExtendedAgentSessionImpl(sessionId, props, getCCS());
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
		// Calls are suspended and reassigned to newSessId while the old session is still present;
		// logout of the old session comes last.
		getCCS().getCallManager().suspendActiveCallsForUser(oldSession.getUserId());
		getCCS().getCallManager().assignCallsToNewSession(oldSession.getCCSessionId(), newSessId);
		getCCS().getUserSessionManager().logoutSession(oldSession);
	}

	@Override
	protected boolean hasActiveCalls(Long userId) {
		return getCCS().getCallManager().haveActiveCallOnUser(userId);
	}
	
}
