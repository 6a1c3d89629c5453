package com.syratec.ivr.common.util;

import com.syratec.ivr.variables.ValueHolder;
import com.syratec.ivr.variables.VariableException;

/**
 * interface for checking equality or comparison two value holders on two variables list
 */
public interface Comparator {

    /**
     * Negative, zero or positive as left is less than, equal to or greater than right.
     */
    int compareTo(ValueHolder left, ValueHolder right) throws VariableException;
}
