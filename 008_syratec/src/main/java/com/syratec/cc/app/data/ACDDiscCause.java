/*
 * Disconnect cause that carries an ACD TransferResult; the one-argument super call leaves
 * is3rdParty false.
 */
package com.syratec.cc.app.data;

import com.syratec.cc.acd.TransferResult;
import com.syratec.cc.interfaces.DialResult;

public class ACDDiscCause extends DiscCause {
	private final TransferResult acdResult; 
	
	public ACDDiscCause(DialResult dialResult, TransferResult transferResult) {
		super(dialResult);
		this.acdResult = transferResult;
	}

	@Override
	public TransferResult getTransferResult() {
		return acdResult;
	}	
}
