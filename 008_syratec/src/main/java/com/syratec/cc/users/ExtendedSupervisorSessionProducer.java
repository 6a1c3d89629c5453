/*
 * Produces extended supervisor sessions. After the shared supervisor limit check, a mobile
 * supervisor login must also pass the mobile client limit before a CCExtendedSupervisorSessionImpl
 * is built.
 */
package com.syratec.cc.users;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.cc.spi.CCExtendedSupervisorSessionImpl;
import com.syratec.cc.spi.CCUserSessionImpl;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.domain.LoginProperties;
import com.syratec.inf.interfaces.AgentApplicationType;
import com.syratec.inf.interfaces.KnownException;

import java.rmi.RemoteException;

class ExtendedSupervisorSessionProducer extends UserSessionProducerBase {

	public ExtendedSupervisorSessionProducer(CallCenterService ccs) {
		super(ccs);
	}

	@Override
	protected CCUserSessionImpl createSessionObject(CCSessionId sessionId, LoginProperties props) throws RemoteException, ServerLoginException {
		SupervisorSessionProducer.checkLimits(getCCS());
   		// Only SVISOR_MOBILE logins are checked against the client count; other application types
   		// go straight to session creation.
   		if (props.getAgentApplicationType() == AgentApplicationType.SVISOR_MOBILE) {
   			try {
   				getCCS().getUserSessionManager().checkClientsCount(AgentApplicationType.SVISOR_MOBILE);
    		} catch (KnownException e) {
    			// The KnownException is replaced by the mobile supervisor error and is not kept as
    			// a cause.
    			throw InvalidAccountException.forMaxMobileSupervisors(); 
    		}
    	} 
    	return new CCExtendedSupervisorSessionImpl(sessionId, props, getCCS());
	}

	@Override
	protected String getSessionType() {
		return "DomainSupervisor";
	}
}
