/*
 * Reads and writes variable values through Variables, turning ValueHolders into Values and
 * strings. It also evaluates lists of Condition objects. Each condition yields a boolean through
 * IS_NULL, ordering comparison with compareTo, or LIKE and REGEXP matching that is stopped after
 * 5000 ms. The list is then combined either by a grouping expression handed to
 * BooleanExpressionParser, or by chaining the conditions left to right. In that chaining each
 * condition's join operand links it to the next, and AND binds tighter than OR.
 */
package com.syratec.ivr.common.util;

import com.syratec.expression.ConditionGrouping;
import com.syratec.expression.ConditionOperand;
import com.syratec.inf.SecureValue;
import com.syratec.ivr.common.Condition;
import com.syratec.ivr.common.Condition.ComparisonType;
import com.syratec.ivr.modules.executors.state.IfElseExecutorState;
import com.syratec.ivr.variables.NullVariableException;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.ValueHolder;
import com.syratec.ivr.variables.Variable;
import com.syratec.ivr.variables.VariableException;
import com.syratec.ivr.variables.Variables;
import com.syratec.util.BooleanExpressionParser;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VariableUtils {
    /**
     * In LIKE patterns a run of one or more '%' becomes ".*", so "ab%%c" turns into "ab.*c".
     */
    private static final Pattern ANY_PATTERN          = Pattern.compile("%+");
    /**
     * In LIKE patterns each '_' becomes ".", which matches exactly one character.
     */
    private static final Pattern UNDERSCORE_PATTERN   = Pattern.compile("_");

    private VariableUtils() {
    }

    public static String getValueAsString(Variables variables, String varName) throws VariableException {
        Value result = variables.getValue(varName);

        if (variables.getLogger().isDebugEnabled()) {
            variables.getLogger().debug("getValueAsString: converting value " + result + " of variable " + varName
                                                         + " to string");
        }

        // A missing value is an error here rather than a null result.
        if (result == null) {
            throw new NullVariableException("Cannot convert variable " + varName + " value to string, it's NULL");
        }

        return result.convertToString();
    }

    public static void setFromString(Variables vars, String varName, String newValue) throws VariableException {
        Variable var = vars.getVariable(varName);

        if (var == null) {
            throw new VariableException("Couldnot find variable with name " + varName);
        }

        // The secure flag is taken from the target variable, and the conversion into the
        // variable's own type is left to convertFromSecureValue.
        SecureValue sv = SecureValue.create(var.isSecure(), newValue);

        if (vars.getLogger().isDebugEnabled()) {
            vars.getLogger().debug("setValueFromString: attemting to assign: " + varName + " = " + sv);
        }

        var.convertFromSecureValue(sv);
    }

    public static Value getValueFromHolder(Variables vars, ValueHolder holder) throws VariableException {
        if (holder == null) {
            return null;
        }

        // The result can still be null when the holder names a variable whose value is null.
        return holder.isVariableSelected() ? vars.getValue(holder.getVariableName()) : holder.getConstantValue();
    }

    public static String getValueFromHolderAsString(Variables var, ValueHolder holder) throws VariableException {
        Value result = getValueFromHolder(var, holder);

        // A null holder and a null value both come back as the empty string.
        if (result == null) {
            return "";
        }

        return result.convertToString();
    }

    /**
     * Does nothing unless debug logging is on. Any exception while building the dump is logged as
     * a warning and not rethrown, so dumping never interrupts the caller.
     */
    public static void debugDumpVariables(Variables variables) {
        if (variables.getLogger().isDebugEnabled()) {
            try {
                StringBuilder buf = new StringBuilder("============= VARIABLES ===============\n");

                for (Map.Entry<String, Value> var : variables.getValues(219).entrySet()) {
                    buf.append(var.toString());
                    buf.append("\n");
                }

                buf.append("===========================================");

                variables.getLogger().debug(buf);
            } catch (Exception e) {
                variables.getLogger().warn("Failed to print variables to log", e);
            }
        }
    }

    /**
     * Evaluates one condition. A VariableException is logged and rethrown, and a regex timeout is
     * turned into a VariableException.
     */
    private static boolean getConditionResult(Variables variables, Condition cond) throws VariableException {
        if (variables.getLogger().isDebugEnabled()) {
            variables.getLogger().debug("Attempting to calculate the condition " + cond);
        }

        try {
            // IS_NULL only looks at a variable on the left. A constant on the left gives false,
            // and the right operand is ignored.
            if (cond.comparisonType == ComparisonType.IS_NULL) {
                if (!cond.leftOperand.isVariableSelected()) {
                    return false;
                }

                Variable var = variables.getVariable(cond.leftOperand.getVariableName());

                if (var == null) {
                    throw new VariableException("Couldnot find variable with name " + cond.leftOperand.getVariableName());
                }

                return var.isNull();
            }

            Value left = getValueFromHolder(variables, cond.leftOperand);
            Value right = getValueFromHolder(variables, cond.rightOperand);

            if (variables.getLogger().isDebugEnabled()) {
                variables.getLogger().debug("Performing comparison operation between values: " + left + " and " + right);
            }
            
            // When either side has no value, EQUALS is true only if both sides are null. Every
            // other comparison type gives false.
            if (left == null || right == null) {
                if (cond.comparisonType == ComparisonType.EQUALS) {
                    //FIXME: is it good to return true here?
                    return left == null && right == null;
                } else {
                    return false;
                }
            }

            if (cond.comparisonType == ComparisonType.EQUALS
                || cond.comparisonType == ComparisonType.LESS_THAN
                || cond.comparisonType == ComparisonType.MORE_THAN) {
                // Ordering comes from Value.compareTo. For example, a result of -1 makes LESS_THAN
                // true and EQUALS and MORE_THAN false.
                int res = left.compareTo(right);

                switch (cond.comparisonType) {
                    case EQUALS:
                        return res == 0;

                    case LESS_THAN:
                        return res < 0;

                    case MORE_THAN:
                        return res > 0;

                    // Cannot be reached, because the enclosing if admits only these three types.
                    default:
                        throw new IllegalArgumentException("Comparison type is illegal here: type=" + cond.comparisonType);
                }
            } else {
                // LIKE and REGEXP work on the string forms of both sides.
                String leftStr = left.convertToString();
                String rightStr = right.convertToString();

                if (leftStr == null || rightStr == null) {
                    throw new VariableException("One or both operands are null for not IsNull operation");
                }

                if (cond.comparisonType == ComparisonType.LIKE) {
                    // The right side becomes a regex: "a_c%" turns into "a.c.*". matches() needs
                    // the whole left string to match, so "abcdef" matches but "xabcd" does not.
                    String arg = ANY_PATTERN.matcher(rightStr).replaceAll(".*");
                    Matcher m;
                    arg = UNDERSCORE_PATTERN.matcher(arg).replaceAll(".");
                    Pattern p = Pattern.compile(arg);
                    // The wrapper makes a match that runs past 5000 ms throw
                    // CharSequenceTimeoutException, which is handled below.
                    m = p.matcher(new CharSequenceWithTimeout(leftStr, 5000));
                    return m.matches();
                } else if (cond.comparisonType == ComparisonType.REGEXP) {
                    Pattern p = Pattern.compile(rightStr);
                    Matcher m = p.matcher(new CharSequenceWithTimeout(leftStr, 5000));
                    // find() succeeds when the pattern occurs anywhere in the left string, unlike
                    // LIKE, which must match the whole string.
                    return m.find();
                }
            }
        } catch (VariableException e) {
            variables.getLogger().info("Error calculating condition occured" + cond + " : " + e);
            throw e;
        } catch (CharSequenceWithTimeout.CharSequenceTimeoutException te) {
            variables.getLogger().info("Timeout while calculating condition " + cond, te);
            // The timeout is reported as a VariableException, so callers handle one checked type.
            throw new VariableException("Timeout while calculating condition.");
        }

        // Reached for any comparison type that none of the branches above handles.
        throw new UnsupportedOperationException("Cannot calculate condtion " + cond);
    }

    /**
     * Evaluates every condition without short-circuiting and records each outcome in state. It
     * then builds a grouping expression over the condition numbers and lets
     * BooleanExpressionParser combine the results.
     */
    public static boolean calculateCondition(Variables variables, List<Condition> conditions,
                                             ConditionGrouping conditionGrouping, String customGrouping,
                                             IfElseExecutorState state) throws Exception {
        if (variables.getLogger().isTraceEnabled()) {
            variables.getLogger().trace("Attempting to calculate conditional expression. Conditions: " + conditions
                                                                                  + " grouping is: " + conditionGrouping
                                                                                  + " custom grouping string: " + customGrouping);
        }

        // results[idx] holds the outcome of the idx-th condition in list order.
        boolean[] results = new boolean[conditions.size()];

        for (int idx = 0; idx < conditions.size(); idx++) {
            Condition current = conditions.get(idx);
            results[idx] = getConditionResult(variables, current);
            state.add(current, results[idx]);
        }

        String grouping = null;

        // A null conditionGrouping makes this switch throw NullPointerException. A constant not
        // listed here leaves grouping null.
        switch (conditionGrouping) {
            case CUSTOM:
                grouping = customGrouping;
                break;

            case ANY:
                grouping = getConditionGroupingStringHelper(conditions.size(), "OR");
                break;

            case ALL:
                grouping = getConditionGroupingStringHelper(conditions.size(), "AND");
                break;

        }

        state.setExpression(grouping);

        if (variables.getLogger().isTraceEnabled()) {
            variables.getLogger().trace("Final condition grouping is: " + grouping);
        }

        BooleanExpressionParser parser = new BooleanExpressionParser(grouping);
        return parser.execute(results);
    }

    /**
     * Builds an expression that numbers the conditions from 1. For 3 and "OR" the loop appends "
     * OR 2" and then " OR 3", giving "1 OR 2 OR 3". For 1 or 0 conditions the loop never runs and
     * the result is "1".
     */
    private static String getConditionGroupingStringHelper(int numConditions, String operator) {
        StringBuilder sb = new StringBuilder("1");
        int idx = 1;

        while (++idx <= numConditions) {
            sb.append(' ');
            sb.append(operator);
            sb.append(' ');
            sb.append(idx);
        }

        return sb.toString();
    }

    /**
     * Evaluates the conditions left to right. Each condition's conditionOperand says how it joins
     * the next, with AND binding tighter than OR. Both AND groups and the whole chain stop early
     * once their result is settled.
     */
    public static boolean calculateCondition(Variables variables, List<Condition> conditions) throws Exception {
        if (variables.getLogger().isTraceEnabled()) {
            variables.getLogger().trace("Attempting to calculate condition list " + conditions);
        }

        if (conditions == null || conditions.isEmpty()) {
            throw new IllegalArgumentException("Empty conditions list or null passed as argument");
        }

        // Perform merges of OR signs. AND signs have priority.
        // Go from left.
        boolean stack = false;
        // Records whether an earlier OR group has been set aside in stack.
        boolean isStackEmpty = true;

        Iterator<Condition> iterator = conditions.iterator();

        Condition cond = iterator.next();
        // The first condition is always evaluated. Later conditions may be skipped.
        boolean current = getConditionResult(variables, cond);

        if (variables.getLogger().isTraceEnabled()) {
            variables.getLogger().trace("Starting to iterate. current = " + current);
        }

        while (iterator.hasNext()) {
            // Every condition that has a successor must carry a join operand. The last condition's
            // operand is never read.
            if (cond.conditionOperand == null) {
                throw new Exception("Invalid condition: join mode is missed in " + cond);
            } else {
                Condition next = iterator.next();

                // When current is already false, the next condition is not evaluated and current
                // stays false, so the rest of this AND group adds nothing.
                if (cond.conditionOperand == ConditionOperand.AND) {
                    if (current) {
                        if (variables.getLogger().isTraceEnabled()) {
                            variables.getLogger().trace("current is true. AND-ing current and " + next);
                        }
                        
                        current = getConditionResult(variables, next);
                    } else {
                        if (variables.getLogger().isTraceEnabled()) {
                            variables.getLogger().trace("Optimizing: current is false, no need to AND");
                        }
                        
                    }
                } else {
                    // Any operand other than AND is treated as OR. The finished AND group moves to
                    // stack, and a new group starts with the next condition.
                    if (variables.getLogger().isTraceEnabled()) {
                        if (isStackEmpty) {
                            variables.getLogger().trace( "Stack is empty. Putting to stack value of " + cond);
                        } else {
                            variables.getLogger().trace("Stack is false. OR-ing stack and value of " + cond);
                        }
                    }
                    
                    // The loop breaks whenever stack becomes true, so stack is false here, and
                    // overwriting it has the same effect as OR-ing current into it.
                    stack = current;
                    isStackEmpty = false;
                    current = getConditionResult(variables, next);
                }

                // Advances so the next pass reads the join operand of the condition just consumed.
                cond = next;

                if (variables.getLogger().isTraceEnabled()) {
                    variables.getLogger()
                             .trace("Another iteration completed. current is " + current + " Stack is "
                                    + (isStackEmpty ? "empty" : stack));
                }

                // A true AND group makes the whole OR chain true, so the remaining conditions and
                // their operands are skipped. For "A AND B OR C" with A true and B true, stack
                // becomes true after the OR, and the loop stops right after evaluating C.
                if (stack) {
                    if (variables.getLogger().isTraceEnabled()) {
                        variables.getLogger().trace("Optimizing: stack is true, so no need to calculate further");
                    }

                    break;
                }
            }
        }

        if (!isStackEmpty) {
            if (variables.getLogger().isTraceEnabled()) {
                variables.getLogger().trace("Finishing condition: attempting to stack OR current");
            }
            
            // Folds the last AND group in. For A true, B false and C true in "A AND B OR C",
            // current is false after the AND, then stack is false and current is true, so the
            // result is true.
            current = current || stack;
        }

        if (variables.getLogger().isTraceEnabled()) {
            variables.getLogger().trace("Returning value of condition: " + current);
        }

        return current;
    }
}
