package com.syratec.cc.interfaces;

import com.syratec.telecom.ResultCause;

/**
 * Callback interface for long running media operation.
 */
public interface MediaResultListener {
    /**
     * Called once the long running operation ends, with its result cause.
     */
    void onMediaResult(ResultCause result);
}
