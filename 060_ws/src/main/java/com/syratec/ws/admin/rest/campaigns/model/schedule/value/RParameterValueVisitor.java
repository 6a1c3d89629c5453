package com.syratec.ws.admin.rest.campaigns.model.schedule.value;

/**
 * Does the work of each parameter value type (see {@link RParameterValue#accept}).
 */
public interface RParameterValueVisitor {

    /**
     * One overload per value subclass: a new value type needs a method here and in every visitor.
     */
    void visit(RDateValue value);

    void visit(RTimeValue value);

    void visit(RErrorCodeValue value);

    void visit(RIntegerValue value);

    void visit(RCurrencyValue value);

    void visit(RDecimalValue value);

    void visit(RStringValue value);

    void visit(RKeyValueList value);
}
