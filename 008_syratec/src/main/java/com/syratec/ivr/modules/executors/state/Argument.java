/*
 * Converts an optional ValueHolder into an Argument holding either a constant as text or a
 * variable name, leaving the other field null.
 */
package com.syratec.ivr.modules.executors.state;

import com.syratec.ivr.variables.ValueHolder;
import com.google.gson.annotations.Expose;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

@ToString
@Data
@AllArgsConstructor
public class Argument {
    @Expose
    private String value;
    @Expose
    private String var;

    public static Argument createArgument(ValueHolder rightOperand) {
        if (rightOperand == null) {
            return new Argument("", null);
        }

        // A selected variable takes precedence over any constant, and only its name is kept.
        if (rightOperand.isVariableSelected()) {
            return new Argument(null, rightOperand.getVariableName());
        } else {
            if (rightOperand.getConstantValue() != null) {
                return new Argument(rightOperand.getConstantValue().convertToString(), null);
            }
        }
        // Reached when no variable is selected and the constant is null, giving the same empty
        // result as a null operand.
        return new Argument("", null);
    }

}
