package com.syratec.ivr.modules.executors.state;

import com.syratec.aop.DebugStateObserver;
import com.syratec.ivr.common.Module;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Equality covers the base state plus the condition list, expression and branch.
 */
@EqualsAndHashCode(callSuper = true)
public class IfElseExecutorState extends BaseExecutorState {

    /**
     * Class representing condition and its result.
     */
    @Data
    private static class ConditionResult {

        /**
         * Condition.
         */
        @Expose
        private Condition condition;

        /**
         * Condition result.
         */
        @Expose
        private boolean result;

        /**
         * Creates new ConditionResult.
         *
         * @param c      condition.
         * @param result - result of condition.
         */
        public ConditionResult(final com.syratec.ivr.common.Condition c, final boolean result) {
            // Converts the common condition into this package's Condition type, which is the one
            // exposed for serialization.
            condition = new Condition(c);
            this.result = result;
        }

    }

    /**
     * Conditions.
     */
    @Expose
    private List<ConditionResult> conditions = new ArrayList<ConditionResult>();

    /**
     * Expression.
     */
    @Getter
    @Expose
    private String expression;

    /**
     * Branch.
     */
    @Getter
    @Expose
    private String branch;

    /**
     * Join points reported to the debug state observer after the setters run.
     */
    private static JoinPoint.StaticPart setExpressionJoinPoint;
    private static JoinPoint.StaticPart setBranchJoinPoint;

    static {
        // Runs once at class load, so both join points exist before any setter call.
        initJoinPoints();
    }

    /**
     * Creates new instance for given listener and module.
     */
    IfElseExecutorState(final ExecutorStateUpdateListener listener, final Module module) {
        super(listener, module);
    }

    /**
     * Add condition-result pair.
     * @param c      condition.
     * @param result result of comparison.
     */
    public void add(final com.syratec.ivr.common.Condition c, final boolean result) {
        // Conditions are kept in the order added. setExpression checks their count, so add them
        // first.
        conditions.add(new ConditionResult(c, result));
    }

    /**
     * Stored only when more than one condition has been added.
     *
     * @param expression expression.
     */
    public void setExpression(final String expression) {
        // The join point is built with the incoming expression even when that value is then
        // discarded.
        JoinPoint point = Factory.makeJP(setExpressionJoinPoint, this, this, expression);
        try {
            // With zero or one condition the value is dropped, and the field keeps its previous
            // value, which is null if never set. For example, after two add calls the expression
            // is stored; after one it is not.
            if (conditions.size() > 1) {
                this.expression = expression;
            }
        } finally {
            // The observer is notified on every call, including when the expression was not
            // stored.
            DebugStateObserver.aspectOf().ajc$after$com_syratec_aop_DebugStateObserver$1$28d15df1(point);
        }
    }

    /**
     * @param branch name of branch.
     */
    public void setBranch(final String branch) {
        JoinPoint point = Factory.makeJP(setBranchJoinPoint, this, this, branch);
        try {
            this.branch = branch;
        } finally {
            DebugStateObserver.aspectOf().ajc$after$com_syratec_aop_DebugStateObserver$1$28d15df1(point);
        }
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("IfElseExecutorState.java", IfElseExecutorState.class);
        setExpressionJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setExpression", "com.syratec.ivr.modules.executors.state.IfElseExecutorState",
                "java.lang.String", "expression", "", "void"), 38);
        setBranchJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setBranch", "com.syratec.ivr.modules.executors.state.IfElseExecutorState",
                "java.lang.String", "branch", "", "void"), 45);
    }

}
