package com.syratec.cc.ui.common;

import com.syratec.util.Pair;

/**
 * Adds values up: set the current value, then visit its type. Numbers, durations and pairs (each
 * half on its own) are summed; booleans, dates and texts leave the total as it is.
 */
public class ValueCounterVisitor implements ValueTypeVisitor {

    private Object total;
    /**
     * Set before each visit and never cleared, so visiting twice without a new value adds the same
     * value twice.
     */
    private Object current;

    public ValueCounterVisitor(Object initial) {
        this.total = initial;
    }

    public void setCurrent(Object current) {
        this.current = current;
    }

    public Object getTotal() {
        return total;
    }

    public void visitBool() {
    }

    public void visitDate() {
    }

    public void visitDouble() {
        // Both values must be Doubles, as for money and percentages; a Long or a null fails here.
        total = (Double) total + (Double) current;
    }

    public void visitLong() {
        // Times also go through here, so a total for them must start as a Long.
        total = (Long) total + (Long) current;
    }

    public void visitMoney() {
        visitDouble();
    }

    public void visitPercentage() {
        visitDouble();
    }

    public void visitPercentagePrec() {
        visitDouble();
    }

    public void visitText() {
    }

    public void visitTextContainer() {
    }

    public void visitTime() {
        visitLong();
    }

    public void visitUnknown() {
    }

    @SuppressWarnings("unchecked")
    public void visitPairLongLong() {
        Pair<Long, Long> t = (Pair<Long, Long>) total;
        Pair<Long, Long> c = (Pair<Long, Long>) current;
        // The halves are summed apart: (1, 2) plus (3, 4) gives (4, 6).
        total = Pair.make(t.first + c.first, t.second + c.second);
    }

    @SuppressWarnings("unchecked")
    public void visitPairDoubleDouble() {
        Pair<Double, Double> t = (Pair<Double, Double>) total;
        Pair<Double, Double> c = (Pair<Double, Double>) current;
        total = Pair.make(t.first + c.first, t.second + c.second);
    }
}
