/*
 * Declares one visit overload for each of the ten concrete value classes, matching the ten
 * constants of Type, so a visitor handles each kind of value in its own method.
 */
package com.syratec.ivr.variables;

/**
 * Visitor over the concrete value classes.
 */
public interface ValueVisitor {

    void visit(IntegerValue value);

    void visit(ErrorCodeValue value);

    void visit(NumericValue value);

    void visit(CurrencyValue value);

    void visit(CurrencyEuroValue value);

    void visit(CurrencyPoundValue value);

    void visit(StringValue value);

    void visit(DateValue value);

    void visit(TimeValue value);

    void visit(KVListValue value);
}
