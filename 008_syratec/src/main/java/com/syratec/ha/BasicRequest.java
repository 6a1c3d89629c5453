package com.syratec.ha;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.saforum.ais.AisStatus;

/**
 * Default implementation of {@link HaRequest} interface which does all
 * necessary backend request handling but still relies on AIS client
 * implementation to provide final request execution.
 * 
 *         $Id$
 * 
 */
abstract class BasicRequest implements HaRequest {
	private final static String RCSID = "$Id$";

	/**
	 * Constructs a request addressed to the given component.
	 * 
	 * @param targetComponent
	 */
	public BasicRequest(HaServiceHandle targetComponent) {
		m_targetComponent = targetComponent;
	}

	/**
	 * {@inheritDoc}
	 */
	public Long getInvocationId() {
		return m_invocation;
	}

	/**
	 * {@inheritDoc}
	 */
	public HaServiceHandle getTargetComponent() {
		return m_targetComponent;
	}

	/**
	 * {@inheritDoc}
	 */
	public void reply(BasicResponse basicResponse) {
		// Storing a non-null status is what makes isCompleted return true. The field is volatile
		// so a reply stored on one thread is seen by another thread polling.
		m_response = basicResponse.getResponse();
	}


	/**
	 * {@inheritDoc}
	 */
	public void reply(CompletedCsiQuiescingResponse completedCsiQuiescingResponse) {
		// Plain requests don't accept a quiescing-completed response. Subclasses that expect one
		// must override this.
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	abstract public AisStatus call();

	public Boolean isCompleted() {
		return m_response != null;
	}

	/**
	 * %toString%
	 */
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	/**
	 * %equals(Object)%
	 */
	public boolean equals(Object other) {
		// Identity is the invocation id alone, drawn from the Sequencer when the object is built,
		// so two requests are never equal unless they are the same instance or copies of it.
		return (other instanceof BasicRequest)
				&& m_invocation.equals(((BasicRequest) other).m_invocation);
	}

	/**
	 * %hashCode()%
	 */
	public int hashCode() {
		return m_invocation.hashCode();
	}

	private Long m_invocation = Sequencer.next();

	protected HaServiceHandle m_targetComponent;

	protected volatile AisStatus m_response = null;
}
