package com.syratec.cc.ui.common;

/** Does what fits the type of a statistics value: a method for each {@link ValueType}. */
public interface ValueTypeVisitor {

    /**
     * A new ValueType needs a method here, and every visitor must then say what it does for that
     * type.
     */
    void visitBool();

    void visitDate();

    void visitDouble();

    void visitLong();

    void visitMoney();

    void visitPercentage();

    /** A percentage shown with two decimals. */
    void visitPercentagePrec();

    void visitText();

    /** A text searched for the texts it holds (e.g. names). */
    void visitTextContainer();

    /** A duration in milliseconds. */
    void visitTime();

    void visitUnknown();

    /** A pair of longs: a value and a second one shown in brackets. */
    void visitPairLongLong();

    /** A pair of doubles: a value and a second one shown in brackets. */
    void visitPairDoubleDouble();
}
