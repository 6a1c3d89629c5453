package com.syratec.ha;

import org.saforum.ais.AisStatus;

/**
 * Denotes response for HA-related requests.
 *         $Id$
 * 
 */
class CompletedCsiQuiescingResponse extends BasicResponse {
	final static String RCSID = "$Id$";
	/**
	 * Constructs plain response
	 * 
	 * @param invocation the invocation id of the request
	 * @param error the error code
	 */
	public CompletedCsiQuiescingResponse(long invocation, AisStatus error) {
		super(invocation, error);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispatchTo(HaRequest request) {
		request.reply(this);
	}
}
