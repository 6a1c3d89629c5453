/*
 * Immutable reply message carrying a domain id, a schedule request id and an error text. When
 * dispatched, it passes itself to the receiver's receiveSpecific overload for replies.
 */
package com.syratec.ha;

import org.apache.commons.lang.builder.ToStringBuilder;

public final class MgrReplyMsg extends DcComMsgBase {

	private static final long serialVersionUID = -7867824385927246934L;

	public MgrReplyMsg(long domainId, String scheduleId, String error_message) {
		m_scheduleRequestId = scheduleId;
		m_domainId = domainId;
		m_error_message = error_message;
	}


	@Override
	public void dispatchTo(DcComMsgReceiver receiver, String hostName, String dataCenterName) {
		// The host and data center arguments are ignored; the receiver gets only the message.
		receiver.receiveSpecific(this);
	}

	public String getScheduleRequestId() {
		return m_scheduleRequestId;
	}

	public long getDomainId() {
		return m_domainId;
	}

	public String getErrorMessage() {
		return m_error_message;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	private final String m_scheduleRequestId;
	private final long m_domainId;
	private final String m_error_message;
}

// vim: ts=2 autoindent nowrap
