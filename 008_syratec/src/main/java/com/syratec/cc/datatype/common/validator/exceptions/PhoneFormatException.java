package com.syratec.cc.datatype.common.validator.exceptions;

import com.syratec.cc.interfaces.PhoneUtils;

/**
 * The text is not a phone number of the number format.
 */
public class PhoneFormatException extends ValidateException {
	private static final long serialVersionUID = 1L;

	private final PhoneUtils.NumberFormat nf;

	public PhoneFormatException(String value, PhoneUtils.NumberFormat nf) {
		super("Invalid phone number: " + value);
		// The format the number was checked against; PhoneValidator never passes null here.
		this.nf = nf;
		setValidatedValue(value);
	}

	public PhoneUtils.NumberFormat getNf() {
		return nf;
	}
}
