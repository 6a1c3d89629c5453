/*
 * ConfigUpdateMessage subtype that adds nothing beyond passing its source up.
 */
package com.syratec.inf.acct;

import com.syratec.inf.ConfigUpdateMessage;

public class SyncBillRatesMessage extends ConfigUpdateMessage{

	public SyncBillRatesMessage(Object source) {
		super(source);
	}

}
