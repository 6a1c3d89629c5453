/*
 * Receives a dial's call data and result cause, plus call analysis results.
 */
package com.syratec.telecom.interfaces;

import com.syratec.telecom.CallData;
import com.syratec.telecom.ResultCause;

public interface DialOperationListener extends AnalyzeListener {

    void onDialResult(CallData data, ResultCause cause);
}
