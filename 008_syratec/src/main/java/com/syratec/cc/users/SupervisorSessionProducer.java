/*
 * Produces plain supervisor sessions after checkLimits, which the extended and plus supervisor
 * producers also call.
 */
package com.syratec.cc.users;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.cc.spi.CCSupervisorSessionImpl;
import com.syratec.cc.spi.CCUserSessionImpl;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.domain.LoginProperties;

import java.rmi.RemoteException;

class SupervisorSessionProducer extends UserSessionProducerBase {

	public SupervisorSessionProducer(CallCenterService ccs) {
		super(ccs);
	}

	/**
	 * Compares the session manager's supervisor count with the licensed number from ExtentsLocal.
	 * The test is strictly greater: with 3 licensed, a count of 3 passes and 4 throws
	 * InvalidAccountException.
	 */
	static void checkLimits(CallCenterService ccs) throws InvalidAccountException {
		int svisorCount = ccs.getUserSessionManager().getSupervisorCount();
		ExtentsLocal extents = ccs.getExtentsLocal();
		if (svisorCount > extents.getNumSupervisors()) {
			throw InvalidAccountException.forMaxSupervisors();
		}
	}

	@Override
	protected CCUserSessionImpl createSessionObject(CCSessionId sessionId, LoginProperties props)
			throws RemoteException, ServerLoginException {
    	checkLimits(getCCS());
		return new CCSupervisorSessionImpl(sessionId, props, getCCS());
	}

	@Override
	protected String getSessionType() {
		return "DomainSupervisor";
	}
}
