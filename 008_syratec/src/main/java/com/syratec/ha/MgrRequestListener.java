package com.syratec.ha;

/**
 * Handles one request value and returns the reply message for it.
 */
public interface MgrRequestListener {

	public  MgrReplyMsg mgrRequest( MgrRequestValue val);
}

// vim: ts=2 ai
