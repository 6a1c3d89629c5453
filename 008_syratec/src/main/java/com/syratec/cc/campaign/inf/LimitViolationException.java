/*
 * An InfException that carries only a message, with no cause.
 */
package com.syratec.cc.campaign.inf;

import com.syratec.inf.interfaces.InfException;

public class LimitViolationException extends InfException {
	public LimitViolationException(String message) {
		super(message);
	}
}
