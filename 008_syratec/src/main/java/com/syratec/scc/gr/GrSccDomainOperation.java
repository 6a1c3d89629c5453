/*
 * Holds a domain id and an operation type, and turns each outcome callback into one
 * sendNotification call carrying the reply type and whichever payload fits. Each callback fills at
 * most one payload argument and passes null for the others. The base sendNotification does
 * nothing, so each subclass decides whether and how outcomes are reported.
 */
package com.syratec.scc.gr;

import com.syratec.ha.OperationType;

import java.util.Set;

public abstract class GrSccDomainOperation {

	private final Long domainId;
	private final OperationType opType;

	public GrSccDomainOperation(Long domainId, OperationType opType) {
		this.domainId = domainId;
		this.opType = opType;
	}

	public Long getDomainId() {
		return domainId;
	}

	public OperationType getOpType() {
		return opType;
	}

	public void onCompleted() {
		sendNotification(GrSccReplyMsgType.COMPLETED, null, null, null);
	}

	public void onUnexpectedError(Throwable e) {
		sendNotification(GrSccReplyMsgType.UNEXPECTED_ERROR, e, null, null);
	}

	public void onUndefinedSCCUrl() {
		sendNotification(GrSccReplyMsgType.UNDEFINED_SCC_URL, null, null, null);
	}

	public void onSCCServersUnavaliable(Set<GrSccError> errors) {
		sendNotification(GrSccReplyMsgType.SCC_SERVERS_UNAVAILABLE, null, errors, null);
	}

	public void onSccOperationError(GrSccError error) {
		sendNotification(GrSccReplyMsgType.SCC_OPERATION_ERROR, null, null, error);
	}

	/**
	 * All five on* callbacks funnel into this hook; overriding it is the only way to act on an
	 * outcome.
	 */
	protected void sendNotification(GrSccReplyMsgType grSccReplyMsgType, Throwable unexpectedError,
			Set<GrSccError> sccServersUnavaliableErrors, GrSccError sccOperationError) {
		// do nothing by default
	}

	@Override
	public String toString() {
		return "GrSccDomainOperation(domainId = " + domainId + "; opType = " + opType + ")";
	}

}
