/*
 * Holds the cursor returned by a system-info step together with its size, both exposed for
 * serialization in the debug state.
 */
package com.syratec.ivr.modules.executors.state;

import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.util.systeminfo.Cursor;
import com.google.gson.annotations.Expose;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class SystemInfoExecutorState extends BaseExecutorState {

    @Getter
    @Expose
    private Cursor result;

    @Expose
    private int resultSize;

    SystemInfoExecutorState(ExecutorStateUpdateListener l, Module module) {
        super(l, module);
    }

    // execution is observed by the DebugStateObserver aspect
    public void setResult(Cursor result) {
        // The size is cached when the result is set, so result must be non-null here.
        this.result = result;
        this.resultSize = result.size();
    }
}
