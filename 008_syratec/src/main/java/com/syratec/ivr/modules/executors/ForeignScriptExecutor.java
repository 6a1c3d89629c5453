/*
 * Wires an IVR module that calls another IVR script and validates the contract between the two
 * scripts. The module is never driven through next(), which always throws; instead
 * resolveChildScripts loads the referenced script, stores the reference in callee and then checks
 * the variable mapping. Every input parameter must name an Input variable in the called script and
 * every return value must map a variable of this script to an Output variable there, with matching
 * types where both are known. Any mismatch becomes a ScriptException carrying the calling script's
 * name, and getCallee stays null until resolveChildScripts has run.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.inf.interfaces.NamedObject;
import com.syratec.inf.ivr.IvrExecutorLoader;
import com.syratec.inf.ivr.IvrExecutorReference;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.modules.ForeignScript;
import com.syratec.ivr.modules.data.ForeignScriptModuleData;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.variables.Type;
import com.syratec.ivr.variables.TypeCastException;
import com.syratec.ivr.variables.ValueHolder;
import com.syratec.ivr.variables.Variable;
import com.syratec.ivr.variables.VariableException;

public class ForeignScriptExecutor extends SyncModuleExecutorBase
{
	/**
	 * Each constant checks one direction of a variable, and its name appears in the error text
	 * when the check fails.
	 */
	private static enum ParamTypes
	{
		INPUT
		{
			@Override
			public boolean validate(Variable var)
			{
				return var.isInput();
			}
		},
		OUTPUT
		{
			@Override
			public boolean validate(Variable var)
			{
				return var.isOutput();
			}
		};

		public abstract boolean validate(Variable var);
	}

	/**
	 * Null until resolveChildScripts stores the loaded reference.
	 */
	private IvrExecutorReference callee;

	public ForeignScriptExecutor(ForeignScript foreignScript, IvrExecutor owner)
	{
		super(foreignScript, owner);
	}

	@Override
	public ForeignScript getModule() {
		return (ForeignScript)module;
	}

	@Override
	public Branch next(IvrFSM fsm) throws Exception {
		throw new IllegalStateException("ForeignScript.process must not be called");
	}

	public Long getCalledScriptId() {
		return getModule().getData().ivrScript.getId();
	}

	@Override
	public boolean checkIsObjectInUse(NamedObject object) {
		// The object counts as in use if the base check says so or if it is an IvrScriptValue with
		// the same id as the called script.
		if (super.checkIsObjectInUse(object)) {
			return true;
		}

		if (object instanceof IvrScriptValue) {
			return ((IvrScriptValue)object).getId().equals(getModule().getData().ivrScript.getId());
		}

		return false;
	}

	public IvrExecutor getCallee() {
		// The field is read once into a local so the null check and the dereference see the same
		// reference.
		IvrExecutorReference c = callee;
		return c == null ? null : c.getIvrExecutor();
	}

	public void resolveChildScripts(IvrExecutorLoader ivrLoader) throws ScriptException {
		this.callee = ivrLoader.getOrLoadIvrScript(getModule().getData().ivrScript.getId());

		checkVariableConsistency();
	}

	private void checkVariableConsistency() throws ScriptException {
		// A reference can exist without an executor, so that case fails resolution.
		if (callee.getIvrExecutor() == null) {
			throw new ScriptException("Called script is not found", owner.getScriptName());
		}

		checkCalledScriptVariables();
		checkReturnedVariables();
	}

	private void checkCalledScriptVariables()
		throws ScriptException
	{
		ForeignScriptModuleData data = getModule().getData();

		for (String varName : data.params.keySet()) {
			ValueHolder vh = data.params.get(varName);
			// type stays null for a null holder or a null constant; checkVariable then checks only
			// existence and direction.
			Type type = null;
			if(vh != null) {
				if (vh.isVariableSelected()) {
					try {
						type = owner.getScript().getVariable(vh.getVariableName()).getType();
					} catch (VariableException ve) {
						throw new ScriptException("Module " + getModule().getModuleName() + " refers to not existent variable " +
								vh.getVariableName(), ve, owner.getScriptName());
					}
				} else if (vh.getConstantValue() != null) {
					type = vh.getConstantValue().getType();
				}
			}
			try
			{
				// Keys of params are variable names in the called script, which must be declared
				// Input there.
				checkVariable(callee.getIvrExecutor().getScript(), varName, type,ParamTypes.INPUT);
			} catch (TypeCastException e) {
				throw new ScriptException("Parameters type mismatch for IVR script " + callee.getIvrExecutor().getScriptName(), e, owner.getScriptName());
			} catch (VariableException e) {
				throw new ScriptException("Variable " + varName + " does not exist or not declared Input in script " + callee.getIvrExecutor().getScriptName(), e, owner.getScriptName());
			}
		}
	}

	private void checkReturnedVariables()
		throws ScriptException
	{
		ForeignScriptModuleData data = getModule().getData();

		// Keys of returnVals are variables of this script, and each value names an Output variable
		// in the called script.
		for (String thisScriptVarName : data.returnVals.keySet()) {
			Type type;
			try {
				type = owner.getScript().getVariable(thisScriptVarName).getType();
			} catch (VariableException ve) {
				throw new ScriptException("Module " + getModule().getModuleName() + " refers to not existent variable " +
						thisScriptVarName, ve, owner.getScriptName());
			}

			try
			{
				checkVariable(callee.getIvrExecutor().getScript(), data.returnVals.get(thisScriptVarName), type, ParamTypes.OUTPUT);
			} catch (TypeCastException e) {
				throw new ScriptException("Parameters type mismatch for IVR script " + callee.getIvrExecutor().getScriptName(), e, owner.getScriptName());
			} catch (VariableException e) {
				throw new ScriptException("Variable " + data.returnVals.get(thisScriptVarName) + " does not exist or not declared Output in script " + callee.getIvrExecutor().getScriptName(), e, owner.getScriptName());
			}
		}
	}

	@Override
	public void accept(ExecutorVisitor visitor)
	{
		visitor.visit(this);
	}

	// checks that the variable exists in the script and matches the expected direction and type
	private static void checkVariable(IVRScript script, String varName, Type expectedType, ParamTypes type)
		throws VariableException
	{
		if (script.hasVariable(varName))
		{
			Variable var = script.getVariable(varName);
			if (!type.validate(var))
			{
				throw new VariableException(varName + " param type is incorrect, should be: " + type);
			}
            Type actualType = var.getType();
            // Types must be identical; a null type on either side skips this comparison.
            if (expectedType != null && actualType != null && expectedType != actualType)
            {
                throw new TypeCastException("Type mismatch: expected " + expectedType + ", actual " + actualType);
            }
		}
		else
		{
			throw new VariableException(varName + " does not exist");
		}
	}
}
