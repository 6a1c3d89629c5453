/*
 * Callback that applies a value to an IVR state machine at a cursor position.
 */
package com.syratec.ivr.common;

import com.syratec.ivr.common.util.systeminfo.Cursor;
import com.syratec.ivr.variables.Value;

public interface SystemUpdateActor {
    public void update(IvrFSM fsm, Cursor array, Value value) throws Exception;
}
