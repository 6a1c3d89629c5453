/*
 * Compares two value holders resolved against a variables list, shifting time values into UTC when
 * only one operand comes from a variable kept in UTC. compareTo resolves both values, then decides
 * from the flag, the left variable's type and each operand's UTC status whether conversion is
 * needed. If it is, the local-zone side is converted with a converter from the configured zone to
 * UTC. The converter field is reassigned on each converting call, so concurrent calls share it.
 */
package com.syratec.ivr.common.util;

import com.syratec.ivr.common.TimeValueConverter;
import com.syratec.ivr.common.TimeZoneConverterFactory;
import com.syratec.ivr.variables.CrmDataTypeVariable;
import com.syratec.ivr.variables.TimeValue;
import com.syratec.ivr.variables.Type;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.ValueHolder;
import com.syratec.ivr.variables.Variable;
import com.syratec.ivr.variables.VariableException;
import com.syratec.ivr.variables.Variables;

import java.util.TimeZone;

/**
 * The helper class for change time zone when check condition
 */
public class TimeZoneDependentComparator implements Comparator {

    private final Variables variables;
    private final TimeZone timeZone;
    private final boolean applyTimeZone;

    /**
     * Assigned only in the converting branch of compareTo, just before convertToUtc reads it.
     */
    private TimeValueConverter converter;

    public TimeZoneDependentComparator(Variables variables, TimeZone timeZone, boolean applyTimeZone) {
        this.variables = variables;
        this.timeZone = timeZone;
        this.applyTimeZone = applyTimeZone;
    }

    @Override
    public int compareTo(ValueHolder left, ValueHolder right) throws VariableException {

        // The left holder's variable is looked up on every call, since its type decides whether
        // time zones matter at all.
        Variable leftVar = getVariable(left.getVariableName());
        Value leftValue = getValue(left);
        Value rightValue = getValue(right);
        // For example, a TIME CRM variable compared with a literal time converts the literal side
        // only.
        if (isConvertToUtcNotNeeded(leftVar, left, right)) {
            return leftValue.compareTo(rightValue);
        } else {
            converter = TimeZoneConverterFactory.get(timeZone, TimeZone.getTimeZone("UTC"));
            return convertToUtc(left, leftValue).compareTo(convertToUtc(right, rightValue));
        }
    }

    private Value convertToUtc(ValueHolder valueHolder, Value value) throws VariableException {
        // Only the side not already in UTC is converted, and values other than time values pass
        // through unchanged.
        if ((!isValueInUtc(valueHolder)) && (value instanceof TimeValue)) {
            return converter.convert((TimeValue) value);
        } else {
            return value;
        }
    }

    private boolean isConvertToUtcNotNeeded(Variable leftVar, ValueHolder left,
            ValueHolder right) throws VariableException {
        return !applyTimeZone || leftVar.getType() != Type.TIME || isOperandsTimeZoneSame(left, right);
    }

    private boolean isOperandsTimeZoneSame(ValueHolder left, ValueHolder right)
            throws VariableException {
        // True when both operands share the same UTC status, whichever it is.
        return (isValueInUtc(left) && isValueInUtc(right))
                || (!isValueInUtc(left) && !isValueInUtc(right));
    }

    private boolean isVariableInUtc(Variable variable) {
        return variable instanceof CrmDataTypeVariable;
    }

    private boolean isValueInUtc(ValueHolder holder) throws VariableException {
        // A holder with no selected variable, such as a literal, counts as being in the configured
        // zone, not UTC.
        if (!holder.isVariableSelected()) {
            return false;
        } else {
            return isVariableInUtc(getVariable(holder.getVariableName()));
        }
    }

    private Variable getVariable(String name) throws VariableException {
        return variables.getVariable(name);
    }

    private Value getValue(ValueHolder holder) throws VariableException {
        return VariableUtils.getValueFromHolder(variables, holder);
    }
}
