/*
 * A notification message carrying an HA operation with the host and data center ids it relates to.
 * The ids are fixed at construction, while the operation is kept by reference. toString combines
 * the parent's text with all three values.
 */
package com.syratec.ha;

import com.syratec.dccom.DCComReplicationDependedMessage;
import com.syratec.ha.interfaces.HAOperationReadValue;

import org.apache.commons.lang.builder.ToStringBuilder;

public class HaOperationNtfMsg extends DCComReplicationDependedMessage
{
	private static final long serialVersionUID = -6525231786459004082L;
	private static final String RCSID = "$Id$";
	
	/**
	 * @return the hostId
	 */
	public long getHostId() {
		return hostId;
	}

	/**
	 * @return the dataCenterId
	 */
	public long getDataCenterId() {
		return dataCenterId;
	}

	final long hostId;
	final long dataCenterId;
	public HaOperationNtfMsg(HAOperationReadValue op, long hostId, long dataCenterId)
	{
		this.hostId = hostId;
		this.dataCenterId = dataCenterId;
		m_op = op;
	}
	
	public HAOperationReadValue getOperation()
	{
		return m_op;
	}
	
	/**
     * @see java.lang.Object#toString()
     */
    @Override
	public String toString()
	{
		return new ToStringBuilder(this).appendSuper(super.toString()).append("HA operation", 
			m_op).append("hostId", hostId).append("dcId", dataCenterId).toString();
	}
	
	/**
	 * Field initializers run before the constructor body, so the operation assigned there replaces
	 * this null.
	 */
	private HAOperationReadValue m_op=null;
	
}
