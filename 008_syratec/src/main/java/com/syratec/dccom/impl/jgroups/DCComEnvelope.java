package com.syratec.dccom.impl.jgroups;

import java.io.Serializable;

/**
 * Wraps a sent object together with its destination name so that the low level
 * messaging details remain hidden from the messaging abstraction.
 */
class DCComEnvelope
	implements Serializable
{
	private static final String RCSID = "$Id$";
	
	/**
	 * The fixed serialVersionUID must match on sender and receiver. Changing it or the fields
	 * breaks deserialization between processes.
	 */
	private static final long serialVersionUID = -2704040761293433104L;
	
	private final String dst;
	private final Serializable object;
	
	public DCComEnvelope(String dst, Serializable object) {
		this.dst = dst;
		this.object = object;
	}
	
	public String getDst() {
		return dst;
	}
	
	public Serializable getObject() {
		return object;
	}
}
