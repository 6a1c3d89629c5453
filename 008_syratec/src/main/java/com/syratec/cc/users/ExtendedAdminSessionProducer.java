/*
 * Produces extended domain admin sessions: it clears the station type on the login properties and
 * builds a CCExtendedAdminSessionImpl. It reports DomainAdmin, the same label the other admin
 * producers use.
 */
package com.syratec.cc.users;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.cc.spi.CCExtendedAdminSessionImpl;
import com.syratec.cc.spi.CCUserSessionImpl;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.domain.LoginProperties;

import java.rmi.RemoteException;

class ExtendedAdminSessionProducer extends UserSessionProducerBase {

	public ExtendedAdminSessionProducer(CallCenterService ccs) {
		super(ccs);
	}

	@Override
    protected CCUserSessionImpl createSessionObject(CCSessionId sessionId, final LoginProperties props) throws RemoteException, ServerLoginException {
        props.setStationType("");
        return new CCExtendedAdminSessionImpl(sessionId, props, getCCS());
    }

	@Override
	protected String getSessionType() {
		return "DomainAdmin";
	}

}
