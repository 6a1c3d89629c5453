package com.syratec.telecom.asterisk.ami;

/**
 * The response to an action ("Response: Success" or "Error", with the action's ActionID).
 */
public class AMIResponse extends AMIMessage {

    public boolean isSuccess() {
        // Any other or missing Response value, such as Error, counts as failure.
        return "Success".equalsIgnoreCase(get("response"));
    }
}
