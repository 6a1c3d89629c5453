/*
 * Checked exception that keeps the allowed bounds and the rejected timeout and builds its message
 * from them. For example, (10, 60, 5) reads "Incorrect timeout value 5: should be between 10 and
 * 60".
 */
package com.syratec.cc.interfaces;

public class AnsMachineTimeoutIsInvalidException extends Exception {
	private static final long serialVersionUID = 1L;
	
	int min;
	int max;
	int actual;

	public AnsMachineTimeoutIsInvalidException(int min, int max, int actual) {
		super(String.format("Incorrect timeout value %d: should be between %d and %d", actual, min, max));
		this.min = min;
		this.max = max;
		this.actual = actual;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public int getActual() {
		return actual;
	}
	

}
