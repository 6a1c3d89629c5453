package com.syratec.ha;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.saforum.ais.AisStatus;

/**
 * Denotes response for HA-related requests.
 *         $Id$
 * 
 */
class BasicResponse implements HaResponse {
	final static String RCSID = "$Id$";

	/**
	 * Constructs plain response
	 * 
	 * @param invocation
	 *            the invocation id of the request
	 * @param error
	 *            the error code
	 */
	public BasicResponse(long invocation, AisStatus error) {
		// This is an immutable pair of an invocation id and a status. It is routed back to its
		// request by double dispatch.
		super();
		m_invocation = invocation;
		m_response = error;
	}

	/**
	 * {@inheritDoc}
	 */
	public long getInvocationId() {
		return m_invocation;
	}

	/**
	 * {@inheritDoc}
	 */
	public AisStatus getResponse() {
		return m_response;
	}

	/**
	 * {@inheritDoc}
	 */
	public void dispatchTo(HaRequest request) {
		request.reply(this);
	}

	/**
	 * %toString%
	 */
	public String toString() {
		return new ToStringBuilder(this).append("invocation", m_invocation)
				.append("response", m_response).toString();
	}

	private final long m_invocation;
	private final AisStatus m_response;
}
