package com.syratec.inf.interfaces;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class SipProviderValueTest {

	/** The provider's password does not appear in its text form, which goes to logs. */
	@Test
	void toStringHidesPassword() {
		SipProviderValue value = new SipProviderValue();
		value.setPassword("s3cret");

		// Only the literal password text is checked, so any masked form may still appear.
		assertFalse(value.toString().contains("s3cret"));
	}
}
