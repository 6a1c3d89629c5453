package com.syratec.rr.state;

import com.syratec.rr.util.ExecutablePhase;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * One named step of an execution, with its state and the errors and warnings it met. A
 * transactional phase runs in a transaction of its own.
 */
@Getter
public final class Phase<E extends Exception> {
	private final String name;
	private final boolean transactional;
	/** Not part of the reported state. */
	private final transient ExecutablePhase<E> executablePhase;
	/**
	 * Volatile, so getState sees the latest state without taking the lock the setters hold.
	 */
	private volatile PhaseState state = PhaseState.NOT_STARTED;
	/**
	 * Changed only under this object's lock, but the getters hand out these lists themselves.
	 */
	private final List<String> errors = new ArrayList<>();
	private final List<String> warnings = new ArrayList<>();

	private Phase(String name, boolean transactional, ExecutablePhase<E> executablePhase) {
		this.name = name;
		this.transactional = transactional;
		this.executablePhase = executablePhase;
	}

	public static <E extends Exception> Phase<E> regular(String name, ExecutablePhase<E> executablePhase) {
		return new Phase<>(name, false, executablePhase);
	}

	public static <E extends Exception> Phase<E> transactional(String name, ExecutablePhase<E> executablePhase) {
		return new Phase<>(name, true, executablePhase);
	}

	/**
	 * A phase that has failed stays failed; one that completes after warnings stays alarmed.
	 */
	public synchronized void setState(PhaseState state) {
		// E.g. COMPLETED after one addWarn becomes ALARMED. Once FAILED, every later state is
		// ignored. Any other state is taken as given, even one going back from ALARMED.
		this.state = this.state == PhaseState.FAILED ? PhaseState.FAILED
				: state == PhaseState.COMPLETED && !warnings.isEmpty() ? PhaseState.ALARMED : state;
	}

	/**
	 * Records the error; the phase has failed.
	 */
	public synchronized void addError(String error) {
		errors.add(error);
		// Set directly, so a COMPLETED or ALARMED state is overwritten.
		state = PhaseState.FAILED;
	}

	/**
	 * Records the warning; unless it has failed, the phase is alarmed (a failure a dry run passes over).
	 */
	public synchronized void addWarn(String warning) {
		warnings.add(warning);
		state = state == PhaseState.FAILED ? PhaseState.FAILED : PhaseState.ALARMED;
	}
}
