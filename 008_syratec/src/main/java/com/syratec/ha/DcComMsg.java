package com.syratec.ha;

import java.io.Serializable;

/**
 * Datacenter - datacenter messages handled by subclasses of DcComMsgReceiver. They could be requests, replies, or notifications.
 */
public interface DcComMsg extends Serializable {
	String RCSID = "$Id$";

	/**
	 * Double dispatch: each message selects the receiver overload matching its own type.
	 */
	void dispatchTo (DcComMsgReceiver receiver, String respTo, String sourceDcName);
}
