/*
 * Result of connecting a leg to an address. The base reports a null transfer result and null
 * disposition; ACDConnect and AppReconnect override these to carry real values.
 */
package com.syratec.cc.app.data;

import com.syratec.cc.acd.TransferResult;
import com.syratec.cc.app.DispositionData;
import com.syratec.cc.app.addr.AppAddr;
import com.syratec.cc.app.interfaces.ACDTransferResult;

public class AppConnect implements ACDTransferResult {
	private AppAddr addr;

	public AppConnect(AppAddr addr) {
		this.addr = addr;
	}
	
	public AppAddr getAddr() { return addr; }

	@Override
	public TransferResult getTransferResult() { return null; }
	
	public DispositionData getDisposition() { return null; }
}
