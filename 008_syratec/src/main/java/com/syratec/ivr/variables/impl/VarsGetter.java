/*
 * Supplies variables on demand by cloning the named variable from the executor's script, and binds
 * CRM data-type variables to the CDR session given at construction. A lookup failure becomes a
 * null result, which matches the lazy initializer contract in VariablesImpl, where null is turned
 * into a "no such variable" exception.
 */
package com.syratec.ivr.variables.impl;

import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.variables.CrmDataTypeVariable;
import com.syratec.ivr.variables.Variable;
import com.syratec.ivr.variables.VariableException;
import com.syratec.util.Getter;
import com.syratec.util.Logger;

import lombok.NonNull;

/**
 * A lazy variable getter that clones variables from the executor's IVR script. 
 *
 */
public class VarsGetter implements Getter<String, Variable> {

	private static final Logger LOG = new Logger(VarsGetter.class);
	
	private final IvrExecutor executor;
	private final CDRSession cdrSession;
	
	public VarsGetter(@NonNull IvrExecutor executor, @NonNull CDRSession cdrSession) {
		this.executor = executor;
		this.cdrSession = cdrSession;
	}

	@Override
	public Variable get(String name) {
		try {
			// The script's variable is cloned rather than returned itself, and the clone is what
			// receives the session-specific setting below.
			Variable var = (Variable) executor.getScript().getVariable(name).clone();
			if(LOG.isDebugEnabled())
				LOG.debug("Variable is lazy loaded from IVR script: " + var.getName() + " of Java type " + var.getClass());
			if(var instanceof CrmDataTypeVariable){
				CrmDataTypeVariable dataTypeVar = (CrmDataTypeVariable) var;
				// Only CRM data-type variables get the CDR session; other variables are returned
				// as cloned.
				dataTypeVar.setCdrSession(cdrSession);
			}
			return var;
		} catch (VariableException e) {
			LOG.debug("Variable " + name + " not found: " + e.getMessage());
			// Null tells the caller that the variable was not found.
			return null;
		}
	}
}
