/*
 * ConfigUpdateMessage subtype whose constructor only hands its source to the parent.
 */
package com.syratec.inf.acct;

import com.syratec.inf.ConfigUpdateMessage;

public class SyncRoutingPriorityMessage extends ConfigUpdateMessage{

	public SyncRoutingPriorityMessage(Object source) {
		super(source);
	}

}
