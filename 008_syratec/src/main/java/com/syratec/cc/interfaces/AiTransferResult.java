package com.syratec.cc.interfaces;

/**
 * Outcome of an AI transfer: a code for how it ended, plus result data.
 */
public interface AiTransferResult {
    ResultCode getResultCode();
    String getResultData();

    enum ResultCode {
        AI_DISCONNECTED,
        CALLER_DISCONNECTED,
        AI_ERROR,
        MAX_AI_DURATION,
    }
}
