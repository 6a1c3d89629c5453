/*
 * A Branch subtype that holds one ExecResult, fixed at construction and returned unchanged by
 * getExecResult.
 */
package com.syratec.ivr.common;

import com.syratec.ivr.engine.ExecResult;

public class Branch1111 extends Branch {
    private final ExecResult execResult;
    
    public Branch1111(ExecResult execResult) {
        this.execResult = execResult;
    }
    
    public ExecResult getExecResult() {
        return execResult;
    }
}
