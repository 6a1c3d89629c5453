/*
 * Applies the hangup module's disposition settings and returns a null branch in every case. When
 * isEndOfIvr reports the end of the whole IVR, ExecUtils.setDispostion is applied as well.
 * Otherwise only the optional overwrite of the last disposition happens.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.modules.Hangup;
import com.syratec.ivr.modules.data.HangupModuleData;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;

public class HangupExecutor extends SyncModuleExecutorBase {

    public HangupExecutor(Hangup hangup, IvrExecutor owner) {
        super(hangup, owner);
    }

    @Override
    public Hangup getModule() {
        return (Hangup) module;
    }

    @Override
    public Branch next(IvrFSM fsm) throws Exception {
        HangupModuleData data = getModule().getData();
        // The IVR ends here unless it was launched from FS and the module is set to return to the
        // calling module.
        if (isEndOfIvr(fsm)) {
            if (data.overwriteDisposition) {
                fsm.setLastDisposition(data.dispo.getId());
            }
            ExecUtils.setDispostion(fsm, getModule());
        } else {
            if (data.overwriteDisposition) {
                fsm.setLastDisposition(data.dispo.getId());
            }
        }
        return null;
    }

    public boolean isEndOfIvr(IvrFSM fsm) {
        return !fsm.isLaunchedFromFS() || !getModule().getData().returnToCallingModule;
    }

    @Override
    public void accept(ExecutorVisitor visitor) {
        visitor.visit(this);
    }
}
