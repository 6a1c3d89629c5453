/*
 * Base for messages that DcComMsgReceiver routes through dispatchTo; toString returns empty text.
 */
package com.syratec.ha;

public abstract class DcComMsgBase implements DcComMsg {
	@Override
	public String toString () {
		return "";
	}
}
