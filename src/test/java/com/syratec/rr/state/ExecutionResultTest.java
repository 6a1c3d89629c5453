/*
 * Builds executions from phases put into chosen states and checks the state that update derives
 * from them.
 */
package com.syratec.rr.state;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

class ExecutionResultTest {

	/**
	 * Wraps the phases in an execution with fixed ids. The phases are added through getPhases, so
	 * that list must accept additions.
	 */
	private static ExecutionResult result(Phase<?>... phases) {
		ExecutionResult result = new ExecutionResult(1L, new CleanUpRequest("r1", 1L, LocalDateTime.now()));
		for (Phase<?> phase : phases) {
			result.getPhases().add(phase);
		}
		return result;
	}

	/**
	 * Moves the phase through STARTED before COMPLETED, the order a phase follows when it runs.
	 */
	private static Phase<RuntimeException> completed(String name) {
		Phase<RuntimeException> phase = Phase.regular(name, () -> { });
		phase.setState(PhaseState.STARTED);
		phase.setState(PhaseState.COMPLETED);
		return phase;
	}

	/**
	 * A phase that completes after a warning stays alarmed, so the execution is alarmed, not
	 * completed; an error fails the execution whatever the other phases did.
	 */
	@Test
	void warningsAlarmAndErrorsFailTheExecution() {
		Phase<RuntimeException> warned = Phase.transactional("import", () -> { });
		warned.setState(PhaseState.STARTED);
		warned.addWarn("directory missing");
		warned.setState(PhaseState.COMPLETED);
		assertEquals(PhaseState.ALARMED, warned.getState());

		ExecutionResult alarmed = result(completed("checks"), warned);
		// The state is derived only when update is called, so each result is updated before its
		// state is read.
		alarmed.update();
		assertEquals(ExecutionState.ALARMED, alarmed.getState());

		Phase<RuntimeException> failed = Phase.regular("dump", () -> { });
		// The phase is never started; recording an error is enough to fail it.
		failed.addError("no database");
		// The failed phase sits between an alarmed phase and a completed one, and the execution
		// still ends FAILED.
		ExecutionResult failing = result(warned, failed, completed("checks"));
		failing.update();
		assertEquals(ExecutionState.FAILED, failing.getState());

		ExecutionResult ok = result(completed("a"), completed("b"));
		ok.update();
		assertEquals(ExecutionState.COMPLETED, ok.getState());
	}
}
