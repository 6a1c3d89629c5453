/*
 * A response carrying an invocation id and a status, which dispatchTo hands to a request.
 */
package com.syratec.ha;

import org.saforum.ais.AisStatus;

interface HaResponse {
	String RCSID = "$Id$";
	
	long getInvocationId();
	AisStatus getResponse();

	void dispatchTo(HaRequest haRequest);
}
