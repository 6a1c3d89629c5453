/*
 * Status of a single phase, read by ExecutionResult.update().
 */
package com.syratec.rr.state;

public enum PhaseState {NOT_STARTED, STARTED, COMPLETED, ALARMED, FAILED}
