/*
 * Signals that a conference cannot be left while calls remain, carrying only a message.
 */
package com.syratec.cc.app.legs;

import com.syratec.cc.CallProcessingException;

public class CannotLeaveConferenceWithCallsException  extends CallProcessingException {

    private static final long serialVersionUID = 1L;

    public CannotLeaveConferenceWithCallsException(String message) {
        super(message);
    }
    
}
