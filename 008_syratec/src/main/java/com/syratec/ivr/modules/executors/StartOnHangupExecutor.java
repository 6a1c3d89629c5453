/*
 * Chooses what happens after the hangup entry point: it continues to the attached next module, or,
 * when nothing is attached, records this module's disposition and returns null to end the flow.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.modules.StartOnHangup;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;

public class StartOnHangupExecutor extends SyncModuleExecutorBase {

	public StartOnHangupExecutor(StartOnHangup startOnHangup, IvrExecutor owner) {
		super(startOnHangup, owner);
	}

	@Override
	public StartOnHangup getModule() {
		return (StartOnHangup) module;
	}

	@Override
	public Branch next(IvrFSM fsm) throws Exception {
		// Without this, a hangup branch with no modules would end without any disposition being
		// set.
		if (getModule().getDescendant() == null) {
			fsm.getLogger().info("On hangup branch has no descendants. Setting disposition here");
			ExecUtils.setDispostion(fsm, getModule());
			return null;
		} else
			return new Branch(null, getModule().getDescendant());
	}

	@Override
	public void accept(ExecutorVisitor visitor) {
		visitor.visit(this);
	}

}
