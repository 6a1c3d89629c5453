package com.syratec.telecom.asterisk;

import com.syratec.telecom.asterisk.ami.AMIResponse;

/**
 * Told of the response to an asynchronous action (null when none came).
 */
public interface ResponseListener {

    /**
     * A null response means none came; uid identifies the action.
     */
    void onResponse(String uid, AMIResponse response);
}
