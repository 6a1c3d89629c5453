/*
 * Produces supervisor plus sessions. It runs the general supervisor limit check, then the
 * SVISOR_PLUS client count check, and builds a SupervisorPlusSessionImpl only when both pass.
 */
package com.syratec.cc.users;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.cc.spi.CCUserSessionImpl;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.spi.SupervisorPlusSessionImpl;
import com.syratec.inf.domain.LoginProperties;
import com.syratec.inf.interfaces.AgentApplicationType;
import com.syratec.inf.interfaces.KnownException;

import java.rmi.RemoteException;

class SupervisorPlusSessionProducer extends UserSessionProducerBase {

	public SupervisorPlusSessionProducer(CallCenterService ccs) {
		super(ccs);
	}

	@Override
	protected CCUserSessionImpl createSessionObject(CCSessionId sessionId, LoginProperties props)
			throws RemoteException, ServerLoginException {
		SupervisorSessionProducer.checkLimits(getCCS());
    	try {
			// Every login here is checked against the SVISOR_PLUS count, whatever its application
			// type. A KnownException becomes the supervisors plus error and is not kept as a
			// cause.
			getCCS().getUserSessionManager().checkClientsCount(AgentApplicationType.SVISOR_PLUS);
		} catch (KnownException e) {
			throw InvalidAccountException.forMaxSupervisorsPlus(); 		
		}
		return new SupervisorPlusSessionImpl(sessionId, props, getCCS());
	}

	@Override
	protected String getSessionType() {
		return "DomainSupervisor";
	}
}
