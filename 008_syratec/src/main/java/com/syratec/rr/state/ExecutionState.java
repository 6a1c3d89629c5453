/*
 * Overall status of one execution, set from its phase states.
 */
package com.syratec.rr.state;

public enum ExecutionState {NOT_STARTED, STARTED, COMPLETED, ALARMED, FAILED}
