/*
 * Produces overall admin sessions: like the domain admin producers it clears the station type and
 * reports DomainAdmin, but it builds a CCOverallAdminSessionImpl.
 */
package com.syratec.cc.users;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.cc.spi.CCOverallAdminSessionImpl;
import com.syratec.cc.spi.CCUserSessionImpl;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.domain.LoginProperties;

import java.rmi.RemoteException;

class OverallAdminSessionProducer extends UserSessionProducerBase {

	public OverallAdminSessionProducer(CallCenterService ccs) {
		super(ccs);
	}

	@Override
	protected CCUserSessionImpl createSessionObject(CCSessionId sessionId, LoginProperties props)
			throws RemoteException, ServerLoginException {
		// props is changed in place, so the caller's LoginProperties also ends up with an empty
		// station type.
		props.setStationType("");
		return new CCOverallAdminSessionImpl(sessionId, props, getCCS());
	}

	@Override
	protected String getSessionType() {
		return "DomainAdmin";
	}

}
