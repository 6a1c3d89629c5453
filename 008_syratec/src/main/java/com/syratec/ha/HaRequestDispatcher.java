/*
 * Queues requests for components and accepts their responses; HaServiceHandle.response wraps each
 * answer in a BasicResponse and passes it to respond. Queueing and stop can be interrupted.
 */
package com.syratec.ha;

import org.saforum.ais.AisInvalidParamException;
import org.saforum.ais.AisLibraryException;

interface HaRequestDispatcher {
	String RCSID = "$Id$";
	
	void queueRequest(HaRequest request) throws InterruptedException, IllegalArgumentException, HaComponentNotRegisteredException;
	void respond(HaResponse response) throws AisInvalidParamException, AisLibraryException;
	void stop() throws InterruptedException;
}
