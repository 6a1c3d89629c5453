/*
 * Serialisable snapshot of a common condition: the left variable name, the comparison enum's name
 * as text, and the right operand converted by Argument.createArgument.
 */
package com.syratec.ivr.modules.executors.state;

import com.google.gson.annotations.Expose;

import lombok.Data;

@Data
public class Condition {

    @Expose
    private String leftVar;
    @Expose
    private String comparison;
    @Expose
    private Argument rightVar;

    public Condition(com.syratec.ivr.common.Condition condition) {
        this.leftVar = condition.leftOperand.getVariableName();
        rightVar = Argument.createArgument(condition.rightOperand);
        comparison = condition.comparisonType.name();
    }

}
