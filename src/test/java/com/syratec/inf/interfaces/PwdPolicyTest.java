package com.syratec.inf.interfaces;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class PwdPolicyTest {

	/** An optional rule that is off by default (password lifetime) does not read as enabled. */
	@Test
	void optionalEntryOffByDefaultIsDisabled() {
		// Only the default is checked here: nothing is set on the policy before it is asked.
		assertFalse(new PwdPolicy().isPolicyEntryEnabled(PwdPolicyEntry.TIMELIFE));
	}
}
