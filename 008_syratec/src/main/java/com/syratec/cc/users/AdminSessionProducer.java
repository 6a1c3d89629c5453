/*
 * Produces domain admin sessions for UserSessionProducerBase: it clears the station type on the
 * login properties, builds a CCAdminSessionImpl and reports DomainAdmin as the session type.
 */
package com.syratec.cc.users;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.cc.spi.CCAdminSessionImpl;
import com.syratec.cc.spi.CCUserSessionImpl;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.domain.LoginProperties;

import java.rmi.RemoteException;

class AdminSessionProducer extends UserSessionProducerBase {

	public AdminSessionProducer(CallCenterService ccs) {
		super(ccs);
	}

	@Override
	protected CCUserSessionImpl createSessionObject(CCSessionId sessionId, LoginProperties props) throws RemoteException, ServerLoginException {
		// Admin sessions carry an empty station type, and props is changed in place, so the caller
		// sees the change too.
		props.setStationType("");
		return new CCAdminSessionImpl(sessionId, props, getCCS());		
	}

	@Override
	protected String getSessionType() {
		return "DomainAdmin";
	}
	

}
