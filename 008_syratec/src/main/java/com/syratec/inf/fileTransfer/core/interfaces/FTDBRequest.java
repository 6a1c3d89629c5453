/*
 * Declares a database request with a still-needed check, an execute step, its originating
 * FTTaskBuffer and a domain id.
 */
package com.syratec.inf.fileTransfer.core.interfaces;

import com.syratec.inf.fileTransfer.interfaces.FTTaskBuffer;

public interface FTDBRequest {
	String RCSID = "$Id$";
	public boolean stillNeedToExecute();
	public void executeRequest();
	public FTTaskBuffer getOriginator();
	public Long getDomainId();
}
