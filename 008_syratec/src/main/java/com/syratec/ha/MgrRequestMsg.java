/*
 * Message wrapping one request value; on dispatch it passes the request's own origin host and data
 * center to the receiver.
 */
package com.syratec.ha;

import org.apache.commons.lang.builder.ToStringBuilder;

public final class MgrRequestMsg extends DcComMsgBase
{
	
	
	private static final long serialVersionUID = -7867824385927246934L;

	/**
	 * Leaves m_val null; dispatchTo reads the origin from it, so a value must be present before
	 * dispatch.
	 */
	public MgrRequestMsg() {
	}

	public MgrRequestMsg(MgrRequestValue val) {
		m_val = val;
	}

	@Override
	public void dispatchTo(DcComMsgReceiver receiver, String hostName, String dataCenterName)
  {
		// The origin comes from the request value, not from the hostName and dataCenterName
		// arguments.
		receiver.receiveSpecific(this, m_val.getOrigHost(), m_val.getOrigDc());
  }
	
	public MgrRequestValue getRequest() {
		return m_val;
	}

	@Override
	public String toString()
  {	
		return (new ToStringBuilder(this).appendSuper(super.toString())
				.append("MgrRequestValue=",	m_val).
				toString());
	}

	private MgrRequestValue m_val = null;

}

// vim: ts=2
