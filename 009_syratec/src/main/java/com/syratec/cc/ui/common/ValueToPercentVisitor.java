package com.syratec.cc.ui.common;

import com.syratec.util.Pair;

/**
 * The share of a value in a total, as a fraction (0.25 for a quarter): for numbers and durations
 * the value over the total, for pairs the first halves; a zero total gives 0. Other types have no
 * share (null).
 */
public class ValueToPercentVisitor implements ValueTypeVisitor {

    private final Object value;
    private final Object total;
    private Double result;

    public ValueToPercentVisitor(Object value, Object total) {
        this.value = value;
        this.total = total;
    }

    public Double getResult() {
        return result;
    }

    private void share(Object part, Object whole) {
        // A null or non-number value or total gives null, as the other types do.
        if (!(part instanceof Number) || !(whole instanceof Number)) {
            result = null;
            return;
        }
        double divisor = ((Number) whole).doubleValue();
        // A value of 5 in a total of 20 gives 0.25; a zero total gives 0.0 instead of an infinity
        // or NaN.
        result = divisor == 0.0 ? 0.0 : ((Number) part).doubleValue() / divisor;
    }

    public void visitBool() {
        result = null;
    }

    public void visitDate() {
        result = null;
    }

    public void visitDouble() {
        share(value, total);
    }

    public void visitLong() {
        share(value, total);
    }

    public void visitMoney() {
        share(value, total);
    }

    public void visitPercentage() {
        share(value, total);
    }

    public void visitPercentagePrec() {
        share(value, total);
    }

    public void visitText() {
        result = null;
    }

    public void visitTextContainer() {
        result = null;
    }

    public void visitTime() {
        share(value, total);
    }

    public void visitUnknown() {
        result = null;
    }

    public void visitPairLongLong() {
        visitPair();
    }

    public void visitPairDoubleDouble() {
        visitPair();
    }

    private void visitPair() {
        // Only the first halves count: (5, 100) of (20, 7) gives 0.25. A value that is not a pair
        // is taken whole.
        Object part = value instanceof Pair ? ((Pair<?, ?>) value).first : value;
        Object whole = total instanceof Pair ? ((Pair<?, ?>) total).first : total;
        share(part, whole);
    }
}
