/*
 * Wraps a ConferenceException as a CallProcessingException, keeping the original so throwing() can
 * rethrow it to callers that expect that type.
 */
package com.syratec.cc.app.legs;

import com.syratec.cc.CallProcessingException;
import com.syratec.cc.interfaces.ConferenceException;

public class ConferenceCallException extends CallProcessingException {

    final ConferenceException cause;

    ConferenceCallException(ConferenceException cause) {
        super(cause.getMessage());
        this.cause = cause;
    }

    public void throwing() throws ConferenceException {
        throw cause;
    }
}
