package com.syratec.ha.batchprocessing.api;

/**
 * Base of the failures of batch operations. Each kind dispatches itself to its method of a
 * {@link BatchExceptionHandler}; a kind without its own method reaches handleUnexpectedException.
 */
public class BatchException extends Exception {

	private static final long serialVersionUID = 1L;

	public BatchException() {
		super();
	}

	public BatchException(Throwable cause) {
		super(cause);
	}

	/**
	 * Dispatches on this object (a wrapper does not unwrap its cause here).
	 */
	public void handle(BatchExceptionHandler handler) {
		// Subclasses override this to call their own handler method; the base falls back here.
		handler.handleUnexpectedException("Unexpected batch failure: " + this, this);
	}
}
