/*
 * Checks that once a phase records an error its state stays FAILED, whether a warning follows or
 * the phase is later marked completed.
 */
package com.syratec.rr.state;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PhaseTest {

	@Test
	void warningAfterAnErrorKeepsThePhaseFailed() {
		// The body is null because the phase is never run, only given states.
		Phase<Exception> phase = Phase.regular("import", null);
		phase.addError("mysql returned error result 1");
		phase.addWarn("duplicate rows");

		assertEquals(PhaseState.FAILED, phase.getState());
	}

	@Test
	void phaseThatRecordedAnErrorStaysFailedWhenItReturns() {
		Phase<Exception> phase = Phase.regular("import", null);
		phase.addError("mysql returned error result 1");
		phase.setState(PhaseState.COMPLETED);

		assertEquals(PhaseState.FAILED, phase.getState());
	}
}
