/*
 * Connect result that also carries the ACD TransferResult, replacing the null that the base
 * AppConnect reports.
 */
package com.syratec.cc.app.data;

import com.syratec.cc.acd.TransferResult;
import com.syratec.cc.app.addr.AppAddr;

public class ACDConnect extends AppConnect {
	private final TransferResult acdResult; 
	
	public ACDConnect(AppAddr addr, TransferResult acdResult) {
		super(addr);
		this.acdResult = acdResult;
	}

	@Override
	public TransferResult getTransferResult() {
		return acdResult;
	}	
}
