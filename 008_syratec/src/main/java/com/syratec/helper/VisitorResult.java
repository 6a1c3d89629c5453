package com.syratec.helper;

/**
 * Base of the visitors that compute a value: a visit method sets the result, and the caller
 * reads it after the visit.
 */
public abstract class VisitorResult<T> {

	/**
	 * Null until a visit sets it; a visit that sets nothing leaves the earlier value.
	 */
	private T result;

	protected void setResult(T result) {
		this.result = result;
	}

	public T getResult() {
		return result;
	}
}
