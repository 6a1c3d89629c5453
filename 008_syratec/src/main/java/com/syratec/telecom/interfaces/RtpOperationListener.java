/*
 * Receives an accept result: an integer result, its cause and the call id.
 */
package com.syratec.telecom.interfaces;

import com.syratec.telecom.ResultCause;

public interface RtpOperationListener extends OperationListener {

    void onAcceptResult(Integer result, ResultCause cause, String callid);
}
