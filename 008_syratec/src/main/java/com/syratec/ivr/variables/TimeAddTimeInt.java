/*
 * Expression function that adds an integer to a time through TimeValue.getAddition when it
 * receives exactly a TimeValue followed by an IntegerValue.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;
import java.util.Iterator;

class TimeAddTimeInt extends Function {

    protected TimeAddTimeInt(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
        super(uniqueFunctionName);
    }

    @Override
    public Value calculate(Collection<Value> operands, Variable varToAssignIn,
            IvrFSM fsm) throws VariableException {
        if (operands.size() == 2) {
            Iterator<Value> i = operands.iterator();
            Value a1 = i.next();
            Value a2 = i.next();
            // Order matters: an integer before a time, like any other count or type, falls through
            // to the single OperationException below.
            if (a1 instanceof TimeValue && a2 instanceof IntegerValue) {
                return TimeValue.getAddition((TimeValue)a1, (IntegerValue)a2);
            }
        }
        throw new OperationException("Date difference operation needs two operands of Date");
    }

}
