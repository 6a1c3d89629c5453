package com.syratec.telecom.interfaces;

import com.syratec.telecom.AnalyzeType;

public interface AnalyzeListener extends OperationListener {

    /**
     * @param dialEvent the DialEvent code of what was detected
     */
    void onAnalyzeResult(AnalyzeType type, int dialEvent, String callId);
}
