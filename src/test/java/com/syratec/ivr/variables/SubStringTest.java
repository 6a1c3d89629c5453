package com.syratec.ivr.variables;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.ivr.variables.FunctionUtils.UniqueFunctionName;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SubStringTest {

    /** A negative start with a length past the end gives the whole string. */
    @Test
    void negativeStartWithLongLengthKeepsWholeString() throws Exception {
        // The range runs past both ends of "abc", and the result is cut to the string rather than
        // raising an error.
        Value result = new SubString(UniqueFunctionName.SubString).calculate(Arrays.asList(
                new StringValue(false, "abc"), new IntegerValue(false, -1), new IntegerValue(false, 10)), null, null);

        assertEquals("abc", result.convertToString());
    }
}
