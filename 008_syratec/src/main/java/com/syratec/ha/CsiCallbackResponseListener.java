package com.syratec.ha;

import java.util.EventListener;

/**
 * Lets the final client confirm when a CSI has finished switching to active or quiescent.
 */
interface CsiCallbackResponseListener extends EventListener {
	final static String RCSID = "$Id$";

	/**
	 * Callback to final client for CSI to acknowledge to deliver switching to active.
	 * 
	 * @throws Exception
	 */
	void activeAcknowledged() throws Exception;
	/**
	 * Callback to final client for CSI to acknowledge to deliver switching to quiescent.
	 * 
	 * @throws Exception
	 */
	void removeAcknowledged() throws Exception;
}
