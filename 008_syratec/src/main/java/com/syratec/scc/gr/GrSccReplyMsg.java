/*
 * Immutable reply sent between data centers to report how a domain operation ended. It carries the
 * operation id, the domain id, the reply type, and whichever payload fields the sender filled for
 * that type. On arrival, dispatchTo hands it to the receiver's overload for this class and ignores
 * the host and data center arguments. toString lists all fields by reflection.
 */
package com.syratec.scc.gr;

import com.syratec.ha.DcComMsgBase;
import com.syratec.ha.DcComMsgReceiver;

import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;

public final class GrSccReplyMsg extends DcComMsgBase {

	private static final long serialVersionUID = -5234309440486458400L;

	private final String operationId;
	private final Long domainId;
	private final GrSccReplyMsgType msgType;
	private final Throwable unexpectedError;
	/**
	 * The operation classes fill this only for SCC_SERVERS_UNAVAILABLE replies, and fill the other
	 * two error fields only for their own types; otherwise these fields are null.
	 */
	private final Set<GrSccError> sccServersUnavaliableErrors;
	private final GrSccError sccOperationError;

	public GrSccReplyMsg(String operationId, Long domainId, GrSccReplyMsgType msgType, Throwable unexpectedError,
			Set<GrSccError> sccServersUnavaliableErrors, GrSccError sccOperationError) {
		this.operationId = operationId;
		this.domainId = domainId;
		this.msgType = msgType;
		this.unexpectedError = unexpectedError;
		this.sccServersUnavaliableErrors = sccServersUnavaliableErrors;
		this.sccOperationError = sccOperationError;
	}

	@Override
	public void dispatchTo(DcComMsgReceiver receiver, String hostName, String dataCenterName) {
		// Passing this, whose static type is GrSccReplyMsg, makes the compiler choose the receiver
		// overload meant for this message class.
		receiver.receiveSpecific(this);
	}

	public String getOperationId() {
		return operationId;
	}

	public Long getDomainId() {
		return domainId;
	}

	public GrSccReplyMsgType getMsgType() {
		return msgType;
	}

	public Throwable getUnexpectedError() {
		return unexpectedError;
	}

	public Set<GrSccError> getSccServersUnavaliableErrors() {
		return sccServersUnavaliableErrors;
	}

	public GrSccError getSccOperationError() {
		return sccOperationError;
	}

	@SuppressWarnings("nls")
    @Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
