package com.syratec.cc.app.legs;

import com.syratec.cc.CallProcessingException;

/**
 * Use in ACDQueue when we can't proceed call
 */
public class ACDQueueCallException extends CallProcessingException {
	private static final String RCSID = "$Id$";

    /**
     * Carries only a reason text; use the two-argument constructor when an underlying failure
     * should stay attached as the cause.
     */
    public ACDQueueCallException(String reason) {
		super(reason);
	}

    public ACDQueueCallException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
