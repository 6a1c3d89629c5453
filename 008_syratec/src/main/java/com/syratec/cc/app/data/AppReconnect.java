/*
 * Reconnect result tied to an existing AppTCall, with optional disposition data and conference
 * context. The shorter constructors pass null for whichever of the two they omit. updateInfo is a
 * flag that can only be switched on.
 */
package com.syratec.cc.app.data;

import com.syratec.cc.app.AppTCall;
import com.syratec.cc.app.DispositionData;
import com.syratec.cc.app.addr.AppAddr;

public class AppReconnect extends AppConnect {
	private AppTCall tCall;
	private boolean updateInfo = false;
	private final DispositionData disp;
	private final ConferenceContext confCtx;
	
	public AppReconnect(AppAddr addr, AppTCall tCall, DispositionData disp, ConferenceContext confCtx) {
		super(addr);
		this.tCall = tCall;
		this.disp = disp;
		this.confCtx = confCtx;
	}
	
	public AppReconnect(AppAddr addr, AppTCall tCall) {
		this(addr, tCall, null, null);
	}
	
	public AppReconnect(AppAddr addr, AppTCall tCall, DispositionData disp) {
		this(addr, tCall, disp, null);
	}
	
	public AppReconnect(AppAddr addr, AppTCall tCall, ConferenceContext confCtx) {
		this(addr, tCall, null, confCtx);
	}
	
	public AppTCall getAppTCall() {
		return tCall;
	}
	
	/**
	 * There is no way to clear the flag, so once set it stays true for this object.
	 */
	public void setUpdateInfo() {
		updateInfo = true;
	}
	
	public boolean isUpdateInfo() {
		return updateInfo;
	}
	
	@Override
	public DispositionData getDisposition() { return disp; }
	
	public ConferenceContext getConfCtx() { return confCtx; }

}
