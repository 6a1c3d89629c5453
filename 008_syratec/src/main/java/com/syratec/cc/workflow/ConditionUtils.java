/*
 * Turns a condition into readable text by naming each trigger and passing the names to the
 * grouping-expression parser.
 */
package com.syratec.cc.workflow;

import com.syratec.cc.spi.CallCenterService;
import com.syratec.util.BooleanExpressionParser;

import java.util.ArrayList;

public final class ConditionUtils {

    /**
     * A fresh visitor per trigger keeps earlier names from carrying over; any exception, from the
     * parser or a lookup, returns the raw grouping expression instead.
     */
    public static String getDisplayName(Condition condition, CallCenterService ccs) {
        try {
            BooleanExpressionParser parser = new BooleanExpressionParser(condition.getGroupingExpression());
            ArrayList<String> triggerNames = new ArrayList<String>();

            for (Trigger trigger : condition.getTriggers()) {
                TriggerDisplayNameVisitor visitor = new TriggerDisplayNameVisitor(ccs);
                trigger.accept(visitor);
                triggerNames.add(visitor.getDisplayName());
            }
            return parser.build(triggerNames);
        } catch (Exception e) {
            return condition.getGroupingExpression();
        }
    }
}
