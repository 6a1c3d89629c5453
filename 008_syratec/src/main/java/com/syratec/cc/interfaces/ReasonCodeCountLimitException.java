/*
 * Checked exception raised when no more reason codes of a type may be added; it reports the limit
 * that was reached and the type, and puts both into the message.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.ReasonCodeType;

/**
 * As many reason codes of the type exist as allowed.
 */
public class ReasonCodeCountLimitException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int max;
	private final ReasonCodeType type;

	public ReasonCodeCountLimitException(int max, ReasonCodeType type) {
		super("Reason code count limit " + max + " is reached for " + type);
		this.max = max;
		this.type = type;
	}

	public int getMax() {
		return max;
	}

	public ReasonCodeType getType() {
		return type;
	}
}
