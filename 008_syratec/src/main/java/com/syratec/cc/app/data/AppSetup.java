/*
 * Immutable setup record pairing a CRM address with an AppTCall, plus whether caller ID was used.
 * The two-argument constructor sets that flag to false.
 */
package com.syratec.cc.app.data;

import com.syratec.cc.app.AppTCall;
import com.syratec.cc.app.addr.AppAddr;

public final class AppSetup {
	private final AppTCall tCall;
	private final AppAddr crmAddr;
	private final boolean usedCallerID;

	public AppSetup(AppAddr crmAddr, AppTCall tCall) {
		this(crmAddr, tCall, false);
	}
	
	public AppSetup(AppAddr crmAddr, AppTCall tCall, boolean usedCallerID) {
		this.crmAddr = crmAddr;
		this.tCall = tCall;
		this.usedCallerID = usedCallerID;
	}
	
	public AppTCall getAppTCall() {
		return tCall;
	}
	
	public AppAddr getCrmAddr() {
		return crmAddr;
	}

	public boolean isUsedCallerID() { return usedCallerID;}

	@Override
	public String toString() {
		return "crmAddr:"+crmAddr+", AppTCall:"+tCall+", usedCallerID:"+usedCallerID;
	}
}
