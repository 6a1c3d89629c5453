/*
 * Checked InfException that addField throws when the highest sequence order is already 127.
 */
package com.syratec.inf.crm.structure;

import com.syratec.inf.interfaces.InfException;

public class PackSequenceOrderException extends InfException {

	public PackSequenceOrderException(String msg) {
		super(msg);
	}

	public PackSequenceOrderException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
