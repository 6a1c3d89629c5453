package com.syratec.cc.ui.common;

import com.syratec.util.Pair;

/**
 * The empty value of a type: zero for numbers and durations, a pair of zeros for pairs, false,
 * an empty text; a date or a value of unknown type has none (null).
 */
public class EmptyValueTypeVisitor implements ValueTypeVisitor {

    /**
     * Holds the last visit's value; null before any visit.
     */
    private Object result;

    public Object getResult() {
        return result;
    }

    public void visitBool() {
        result = Boolean.FALSE;
    }

    public void visitDate() {
        result = null;
    }

    public void visitDouble() {
        result = 0.0;
    }

    public void visitLong() {
        result = 0L;
    }

    public void visitMoney() {
        // Money and both percentage kinds share the double zero, 0.0.
        visitDouble();
    }

    public void visitPercentage() {
        visitDouble();
    }

    public void visitPercentagePrec() {
        visitDouble();
    }

    public void visitText() {
        result = "";
    }

    public void visitTextContainer() {
        visitText();
    }

    public void visitTime() {
        // A time is a long here, so its empty value is 0L, not null as for a date.
        visitLong();
    }

    public void visitUnknown() {
        result = null;
    }

    public void visitPairLongLong() {
        result = Pair.make(0L, 0L);
    }

    public void visitPairDoubleDouble() {
        result = Pair.make(0.0, 0.0);
    }
}
