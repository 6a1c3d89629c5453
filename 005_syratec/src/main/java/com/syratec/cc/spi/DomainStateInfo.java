/*
 * Immutable serializable snapshot tying a domain id to a DomainState and a long timestamp, all
 * fixed at construction; toString leaves the field formatting to FieldAppender.
 */
package com.syratec.cc.spi;

import com.syratec.util.FieldAppender;

import java.io.Serializable;

public class DomainStateInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable while the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1105487734724177780L;
	private final long domainId;
	private final DomainState state;
	private final long timestamp;

	public DomainStateInfo(long domainId, DomainState state, long timestamp) {
		this.domainId = domainId;
		this.state = state;
		this.timestamp = timestamp;
	}

	public long getDomainId() {
		return domainId;
	}

	public DomainState getState() {
		return state;
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public String toString() {
		return FieldAppender.objectToString(this);
	}
}
