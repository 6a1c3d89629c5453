/*
 * Holds one formula element: its kind, a value and its printed text. For OPERATOR tokens the value
 * is an OperatorType; for OPERAND tokens it is a list of at most three child tokens, empty when
 * none is given. toString prints only the text.
 */
package com.syratec.cc.campaign.nlm.criteria;

import com.google.common.base.Verify;
import com.google.common.collect.ImmutableList;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

/**
 * Обобщённый элмент формулы
 */
@ToString(of = "strPresentation", includeFieldNames = false)
public class LogicExpressionToken {
    /**
     *  вид токена: операнд, идентификатор или оператор
     */
    public enum Type { OPERAND, IDENTIFIER, OPERATOR }

    /**
     *  операции и их приоритет вычисления
     */
    public enum OperatorType {
        /**
         * Per the enum comment, larger numbers mean higher priority: open bracket 4, NOT 3, AND 2,
         * OR and XOR 1, close bracket 0.
         */
        OPEN_BRACKET(4),
        CLOSE_BRACKET(0),
        AND(2), OR(1), NOT(3), XOR(1);

        @Getter
        private final int priority;

        OperatorType(int priority) {
            this.priority = priority;
        }
    }

    @Getter
    private final Type type;
    @Getter
    private final Object value;
    private final StringBuilder strPresentation;

    public LogicExpressionToken(Type type, String strPresentation, Object value) {
        this(type, new StringBuilder(strPresentation), value);
    }

    public LogicExpressionToken(Type type, StringBuilder strPresentation, Object value) {
        this.type = type;
        // A null OPERAND value becomes an empty list, so callers can always cast it to a List.
        this.value = type == LogicExpressionToken.Type.OPERAND && value == null ?  ImmutableList.of() : value;
        this.strPresentation = strPresentation;
        if (type == LogicExpressionToken.Type.OPERAND) {
            //  операнд содержит не более трёх вложенных токенов
            Verify.verify(((List<LogicExpressionToken>)this.value).size() <= 3);
        }
    }

    /**
     * Returns the stored builder itself; the operators in LogicExpressionNormalizer copy it before
     * appending.
     */
    public StringBuilder getString() {
        return strPresentation;
    }
}
