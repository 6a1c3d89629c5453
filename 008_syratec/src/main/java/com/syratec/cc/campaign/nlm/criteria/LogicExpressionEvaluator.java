/*
 * Parses a logical expression into tokens once, then evaluates it on demand with an
 * operator-precedence scheme. Operands are mapped to values and pushed on a data stack, while
 * operators wait on a stack ordered by priority and are applied through the supplied
 * LogicOperator. Brackets raise the base priority of everything inside them. A small state machine
 * checks that tokens arrive in a legal order, failing through Guava's Verify or a syntax error
 * exception. Each eval call uses its own stacks, so one evaluator can be evaluated more than once.
 */
package com.syratec.cc.campaign.nlm.criteria;

import com.google.common.base.Verify;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableIterator;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Function;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Evaluates logical expressions
 * example of evaluation expression: 1 AND ( T AND (2 OR 3) ) where
 * 1, 2, 3 are numbered conditions and T is Time comparison criteria
 */
public class LogicExpressionEvaluator<T> {
    @Getter
    @RequiredArgsConstructor
    private static class PriorityOperator {
        private final LogicExpressionToken.OperatorType operator;
        private final int priority;
    }

    @Getter
    private static class EvalState<T> {
        private final Deque<PriorityOperator> opStack = new ArrayDeque<>();
        private final Deque<T> dataStack = new ArrayDeque<>();
    }

    private final LogicOperator<T> operators;
    private final ImmutableList<LogicExpressionToken> tokens;

    /**
     * The expression is tokenized once here, and every eval reuses the same token list.
     */
    public LogicExpressionEvaluator(String expr, LogicOperator<T> operators) throws Exception {
        this.operators = operators;
        tokens = new LogicExpressionTokenizer().parse(expr);
    }

    /**
     * Alias strings are 1-based positions in the array: alias 2 reads values[1], and a non-numeric
     * alias throws NumberFormatException.
     */
    public T eval(T[] values) throws Exception {
        return execute((i) -> values[Integer.parseInt(i) - 1]);
    }

    public T eval(Function<String, T> values) throws Exception {
        return execute(values);
    }

    /**
     * Fails with a VerifyException when an operator lacks an operand or an operand was mapped to
     * null.
     */
    private T popData(EvalState<T> evalState) {
        Verify.verify(!evalState.getDataStack().isEmpty());
        T res = evalState.getDataStack().pop();
        Verify.verifyNotNull(res);
        return res;
    }

    private void executeOp(PriorityOperator op, EvalState<T> evalState) {
        switch (op.getOperator()) {
            case AND:
                // The first pop takes the top of the stack, which is the right operand, so binary
                // operators get their operands in reverse reading order: for 1 AND 2, and receives
                // 2 then 1.
                evalState.getDataStack().push(operators.and(popData(evalState), popData(evalState)));
                break;
            case XOR:
                evalState.getDataStack().push(operators.xor(popData(evalState), popData(evalState)));
                break;
            case OR:
                evalState.getDataStack().push(operators.or(popData(evalState), popData(evalState)));
                break;
            case NOT:
                evalState.getDataStack().push(operators.not(popData(evalState)));
                break;
            case OPEN_BRACKET:
                // An open bracket acts as a unary operator when executed, wrapping whatever its
                // contents reduced to.
                evalState.getDataStack().push(operators.brackets(popData(evalState)));
                break;
            default:
                Verify.verify(false, "Illegal operator " + op.getOperator());
        }
    }

    private T execute(Function<String, T> values) throws Exception {
        EvalState<T> evalState = new EvalState<>();
        UnmodifiableIterator<LogicExpressionToken> tokensItr = tokens.iterator();
        // 0 - expression start, 1 - open bracket, 2 - operand, 3 - binary operator, 4 - unary operator
        int state = 0;
        int baseOperationPriority = 0;

        while (tokensItr.hasNext()) {
            LogicExpressionToken token = tokensItr.next();
            LogicExpressionToken.Type type = token.getType();
            if (type == LogicExpressionToken.Type.OPERATOR) {
                LogicExpressionToken.OperatorType operatorType = (LogicExpressionToken.OperatorType) token.getValue();
                PriorityOperator priorityOperator = new PriorityOperator(operatorType,
                    baseOperationPriority + operatorType.getPriority());

                // Base priority is raised after priorityOperator is built, so the bracket itself
                // stays at the outer level while operators read inside it rank above operators of
                // the same kind outside.
                if (operatorType == LogicExpressionToken.OperatorType.OPEN_BRACKET) {
                    Verify.verify(state == 0 || state == 2 || state == 4 || state == 1 || state == 3);
                    state = 1;
                    baseOperationPriority += LogicExpressionToken.OperatorType.OPEN_BRACKET.getPriority();

                } else if (operatorType == LogicExpressionToken.OperatorType.CLOSE_BRACKET) {
                    // A close bracket must follow an operand or another close bracket, and it
                    // keeps state 2. pushOperation then executes stacked operators of at least its
                    // priority, and the close bracket itself is never stacked.
                    Verify.verify(state == 2);
                    baseOperationPriority -= LogicExpressionToken.OperatorType.OPEN_BRACKET.getPriority();

                } else if (operatorType == LogicExpressionToken.OperatorType.AND ||
                    operatorType == LogicExpressionToken.OperatorType.OR ||
                    operatorType == LogicExpressionToken.OperatorType.XOR) {
                    Verify.verify(state == 2);
                    state = 3;

                } else if (operatorType == LogicExpressionToken.OperatorType.NOT) {
                    // NOT may start an expression or follow an open bracket or a binary operator,
                    // but it can't follow another NOT.
                    Verify.verify(state == 0 || state == 1 || state == 3);
                    state = 4;

                } else {
                    throw new Exception("Syntax error");
                }
                pushOperation(priorityOperator, evalState);
            } else if (type == LogicExpressionToken.Type.OPERAND) {
                // An operand can't follow another operand or a close bracket.
                Verify.verify(state == 0 || state == 1 || state == 3 || state == 4);
                StringBuilder operand = token.getString();
                T value = values.apply(operand.toString());
                evalState.getDataStack().push(value);
                state = 2;
            } else {
                throw new Exception("Syntax error: unexpected identifier " + token.getString());
            }
        }
        // Remaining operators run top first; an open bracket still on the stack means it was never
        // closed.
        while (!evalState.getOpStack().isEmpty()) {
            PriorityOperator nextOperator = evalState.getOpStack().pop();
            Verify.verify(nextOperator.getOperator() != LogicExpressionToken.OperatorType.OPEN_BRACKET);
            executeOp(nextOperator, evalState);
        }
        // The expression must reduce to exactly one value and end with an operand or a close
        // bracket; an empty expression fails here.
        Verify.verify(!evalState.getDataStack().isEmpty());
        Verify.verify(state == 2);
        T res = evalState.getDataStack().pop();
        Verify.verify(evalState.getDataStack().isEmpty());

        return res;
    }

    /**
     * Executes stacked operators of equal or higher priority before stacking the new one, so
     * operators of equal priority apply left to right: in 1 OR 2 OR 3, the first OR runs when the
     * second one is read.
     */
    private void pushOperation(PriorityOperator operator, EvalState<T> evalState) {
        while (!evalState.getOpStack().isEmpty()) {
            PriorityOperator prevOperator = evalState.getOpStack().peek();
            if (prevOperator.getPriority() < operator.getPriority()) {
                break;
            }
            executeOp(evalState.getOpStack().pop(), evalState);
        }
        if (operator.getOperator() != LogicExpressionToken.OperatorType.CLOSE_BRACKET) {
            evalState.getOpStack().push(operator);
        }
    }
}
