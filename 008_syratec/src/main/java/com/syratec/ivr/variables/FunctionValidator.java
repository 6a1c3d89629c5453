package com.syratec.ivr.variables;

import com.syratec.ivr.variables.FunctionUtils.UniqueFunctionName;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Checks the operands of a built-in function against the argument types of its typed variant.
 */
final class FunctionValidator {

    /**
     * Each check below reads this name's argument types; the validator keeps no other state.
     */
    private final UniqueFunctionName name;

    private FunctionValidator(UniqueFunctionName name) {
        this.name = name;
    }

    static FunctionValidator getFunctionValidator(UniqueFunctionName name) {
        return new FunctionValidator(name);
    }

    /**
     * Each operand must be present and be a value of its argument's type (a subclass counts, so an
     * error code is an integer), and their count must match.
     *
     * @throws FunctionArgsException when an operand is missing, extra, null or of another type
     */
    void validateAllParameters(Collection<Value> operands) throws FunctionArgsException {
        List<Type> types = name.getArguments();
        // A null collection is reported as a wrong argument count, and its text prints as "null".
        if (operands == null || operands.size() != types.size()) {
            throw new FunctionArgsException("Function " + name + " needs " + types.size()
                    + " arguments, passed: " + operands);
        }
        Iterator<Value> values = operands.iterator();
        int index = 0;
        // The sizes are equal here, so values.next() never runs out; operands match the types by
        // position.
        for (Type type : types) {
            Value value = values.next();
            if (value == null) {
                throw new FunctionArgsException("Argument " + index + " of function " + name + " is null");
            }
            // A fresh empty value is built only for its class, and isInstance also accepts
            // subclasses of that class.
            if (!type.createEmptyValue().getClass().isInstance(value)) {
                throw new FunctionArgsException("Argument " + index + " of function " + name + " must be "
                        + type + ", passed " + value.getType());
            }
            // Positions in the messages count from 0.
            index++;
        }
    }
}
