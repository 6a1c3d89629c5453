/*
 * Base class for expression functions. Each subclass keeps the UniqueFunctionName it was built for
 * and implements calculate, which turns an ordered operand collection into a result Value.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.variables.FunctionUtils.UniqueFunctionName;

import java.util.Collection;

/**
 * Base abstract class for all functions supported in expressions
 */
public abstract class Function {

	/**
	 * Charset name that FromBase64 and HashBytes use when converting between strings and bytes.
	 */
	public static final String UTF8 = "UTF-8";

	protected UniqueFunctionName uniqueFunctionName;
    
    protected Function(UniqueFunctionName uniqueFunctionName) {
		this.uniqueFunctionName = uniqueFunctionName;
	}
    
    public abstract Value calculate(Collection<Value> operands, Variable varToAssignIn, IvrFSM fsm) throws VariableException ;
    
    /**
     * Overload for calls that have no target variable; it passes null as varToAssignIn.
     */
    public Value calculate(Collection<Value> operands, IvrFSM fsm) throws VariableException {
        return this.calculate(operands, null, fsm);
    }
    
    public UniqueFunctionName getUniqueName(){
    	return this.uniqueFunctionName;
    }
	
}
