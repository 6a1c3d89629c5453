package com.syratec.ha;

import java.io.Serializable;

/**
 * Serializable so that requests can be sent between hosts.
 */
public interface MgrRequest extends Serializable
{
	public MgrRequestType getType();
}

// vim: ts=2 ai
