/*
 * A request run as a Callable that yields an AisStatus; it is identified by invocation id and
 * target handle, and each response type has its own reply overload.
 */
package com.syratec.ha;

import java.util.concurrent.Callable;

import org.saforum.ais.AisStatus;

interface HaRequest extends Callable<AisStatus> {
	String RCSID = "$Id$";
	
	Long getInvocationId();
	HaServiceHandle getTargetComponent();
	Boolean isCompleted();
	
	void reply(BasicResponse response);
	void reply(CompletedCsiQuiescingResponse response);
}
