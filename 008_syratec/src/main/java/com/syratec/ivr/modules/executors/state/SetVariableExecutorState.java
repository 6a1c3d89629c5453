/*
 * Records, for debug state, each variable assignment a set-variable step performs, turning every
 * AssignmentPair into a serializable Assignment that holds either a constant right-hand side or a
 * function name with its argument list. Callers append assignments through add in execution order,
 * and the list is read through the generated getter.
 */
package com.syratec.ivr.modules.executors.state;

import com.syratec.ivr.common.AssignmentPair;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.variables.ValueHolder;
import com.syratec.ivr.variables.functions.JSSignature;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode(callSuper = true)
public class SetVariableExecutorState extends BaseExecutorState {

    @Expose
    private List<Assignment> assignments = new ArrayList<>();

    /**
     * Package-private, so only code in this package creates these states.
     */
    SetVariableExecutorState(ExecutorStateUpdateListener l, Module module) {
        super(l, module);
    }

    public void add(AssignmentPair ap) {
        assignments.add(new Assignment(ap));
    }

    @Data
    static class Assignment {
        @Expose
        private String leftVar;

        @Expose
        private Argument rightVar;

        @Expose
        private String function;

        @Expose
        private List<Argument> arguments;

        /**
         * Exactly one shape is filled: a constant sets rightVar and leaves function and arguments
         * null, while a function call sets those two and leaves rightVar null.
         */
        public Assignment(AssignmentPair ap) {
            this.leftVar = ap.variableName;

            if (ap.isFunction) {
                initFunctionAssignment(ap);
            } else {
                // add constant assignment
                rightVar = Argument.createArgument(ap.constant);
            }
        }

        private void initFunctionAssignment(AssignmentPair ap) {
            if (ap.function instanceof JSSignature) {
                function = ((JSSignature)ap.function).getStringName();
            } else {
                function = ap.function.getName().name();
            }

            arguments = new ArrayList<>();
            for (ValueHolder arg : ap.functionArgs) {
                arguments.add(Argument.createArgument(arg));
            }
        }
    }
}
