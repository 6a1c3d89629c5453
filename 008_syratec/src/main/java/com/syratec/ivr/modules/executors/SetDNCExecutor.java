/*
 * Reads a phone number from the variable named in the module data and adds it to the DNC list
 * through the owner's configuration environment. It then branches to the module's descendant. Any
 * failure, including a failure to read the variable, is logged and reported as INVALID_NUMBER.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.modules.SetDNC;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;

public class SetDNCExecutor
	extends SyncModuleExecutorBase
{
	public SetDNCExecutor(final SetDNC module, final IvrExecutor owner) {
		super(module, owner);
	}

	@Override
	public SetDNC getModule() {
		return (SetDNC) module;
	}

	@Override
	public Branch next(final IvrFSM fsm) throws Exception {
		// The number is declared outside the try so the failure log can show it. It stays null if
		// reading the variable failed.
		String number = null;
		try {
			number = VariableUtils.getValueAsString(
				fsm.getVariables(),
				getModule().getData().targetVariableName
			);
			if (fsm.getLogger().isInfoEnabled()) {
				fsm.getLogger().info("Attempting to set " + number + " in DNC");
			}
			owner.getConfigEnv().addNumberToDnc(number);
			return new Branch(null, getModule().getDescendant());

		} catch (Exception e) {
			// The original exception appears only in this log; the thrown error carries just the
			// error code.
			fsm.getLogger().info("Cannot add number " + number + " into DNC table", e);
			throw new IvrExecutionException(IvrModuleSystemError.INVALID_NUMBER);
		}
	}

  @Override
  public void accept(ExecutorVisitor visitor) {
    visitor.visit(this);
  }
}
