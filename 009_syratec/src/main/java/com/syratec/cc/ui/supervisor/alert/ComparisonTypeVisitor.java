/*
 * Collects the comparison operators offered for a value type: a caller passes the visitor to a
 * value type, whose callback appends the matching pair, then reads getResult. Numeric, money,
 * time, date, percentage and pair types get LESS and MORE; text and bool types get EQUAL and
 * NOT_EQUAL; unknown and text-container types get CONTAIN and NOT_CONTAIN.
 */
package com.syratec.cc.ui.supervisor.alert;

import com.syratec.cc.ui.common.ValueTypeVisitor;

import java.util.ArrayList;
import java.util.Collection;

public class ComparisonTypeVisitor implements ValueTypeVisitor {

    /**
     * Nothing clears this list, so a second visit appends another pair, giving for example LESS,
     * MORE, LESS, MORE.
     */
    private final Collection<ComparisonType> result = new ArrayList<ComparisonType>();

    public ComparisonTypeVisitor() {
    }

    /**
     * Returns the live list rather than a copy, so changes a caller makes to it show up here.
     */
    public Collection<ComparisonType> getResult() {
        return result;
    }

    /**
     * Unknown types get the same containment pair as visitTextContainer.
     */
    public void visitUnknown() {
        result.add(ComparisonType.CONTAIN);
        result.add(ComparisonType.NOT_CONTAIN);
    }

    public void visitLong() {
        result.add(ComparisonType.LESS);
        result.add(ComparisonType.MORE);
    }

    public void visitDouble() {
        result.add(ComparisonType.LESS);
        result.add(ComparisonType.MORE);
    }

    public void visitMoney() {
        result.add(ComparisonType.LESS);
        result.add(ComparisonType.MORE);
    }

    public void visitText() {
        result.add(ComparisonType.EQUAL);
        result.add(ComparisonType.NOT_EQUAL);
    }

    public void visitTime() {
        result.add(ComparisonType.LESS);
        result.add(ComparisonType.MORE);
    }

    public void visitPercentage() {
        result.add(ComparisonType.LESS);
        result.add(ComparisonType.MORE);
    }

    public void visitDate() {
        result.add(ComparisonType.LESS);
        result.add(ComparisonType.MORE);
    }

    public void visitBool() {
        result.add(ComparisonType.EQUAL);
        result.add(ComparisonType.NOT_EQUAL);
    }

    public void visitPairLongLong() {
        result.add(ComparisonType.LESS);
        result.add(ComparisonType.MORE);
    }

    public void visitPairDoubleDouble() {
        result.add(ComparisonType.LESS);
        result.add(ComparisonType.MORE);
    }

    public void visitTextContainer() {
        result.add(ComparisonType.CONTAIN);
        result.add(ComparisonType.NOT_CONTAIN);
    }

    public void visitPercentagePrec() {
        result.add(ComparisonType.LESS);
        result.add(ComparisonType.MORE);
    }

}
