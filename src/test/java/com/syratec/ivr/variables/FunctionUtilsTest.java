/*
 * Checks three static helpers for typed script functions. FunctionUtils.getUniqueName maps a
 * Signature (return type, function name and argument types) to a UniqueFunctionName.
 * Signature.isReference tells which arguments are passed by reference. The validator fetched for a
 * unique name checks an argument list. The tests share no state and need no call order.
 */
package com.syratec.ivr.variables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.ivr.variables.FunctionUtils.FunctionName;
import com.syratec.ivr.variables.FunctionUtils.UniqueFunctionName;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class FunctionUtilsTest {

    @Test
    void signatureSelectsTypedVariant() {
        // The lookup depends on argument types as well as the name. Two integers under SUM resolve
        // to the integer variant, and a euro currency with an integer under PROD resolves to the
        // currency variant.
        assertEquals(UniqueFunctionName.IntSumIntInt, FunctionUtils.getUniqueName(
                new Signature(Type.INTEGER, FunctionName.SUM, Arrays.asList(Type.INTEGER, Type.INTEGER))));
        assertEquals(UniqueFunctionName.CurrProdCurrInt_Euro, FunctionUtils.getUniqueName(
                new Signature(Type.CURRENCY_EURO, FunctionName.PROD, Arrays.asList(Type.CURRENCY_EURO, Type.INTEGER))));
        // same name, other argument types: no such function
        assertThrows(UnknownFunctionException.class, () -> FunctionUtils.getUniqueName(
                new Signature(Type.INTEGER, FunctionName.SUM, Arrays.asList(Type.STRING, Type.INTEGER))));
    }

    @Test
    void onlyTheListOfPutAndRemoveIsPassedByReference() {
        Signature put = new Signature(Type.STRING, FunctionName.KVLIST_PUT,
                Arrays.asList(Type.KVLIST, Type.STRING, Type.STRING));
        // Only the KVLIST at index 0 of KVLIST_PUT is a reference; the string key at index 1 is
        // passed by value.
        assertTrue(put.isReference(0));
        assertFalse(put.isReference(1));
        // The same KVLIST in first position is not a reference for KVLIST_GET, so reference
        // passing follows the function, not the argument type.
        assertFalse(new Signature(Type.STRING, FunctionName.KVLIST_GET, Arrays.asList(Type.KVLIST, Type.STRING))
                .isReference(0));
    }

    @Test
    void validatorChecksCountAndTypes() throws Exception {
        FunctionValidator left = FunctionValidator.getFunctionValidator(UniqueFunctionName.Left);
        // an error code is an integer
        left.validateAllParameters(Arrays.asList(new StringValue(false, "abc"), new ErrorCodeValue(false, 2)));
        // Left rejects one argument as too few. It also rejects a string where the integer is
        // expected, even with numeric text like "2". Both cases throw FunctionArgsException.
        assertThrows(FunctionArgsException.class,
                () -> left.validateAllParameters(Arrays.asList(new StringValue(false, "abc"))));
        assertThrows(FunctionArgsException.class, () -> left.validateAllParameters(
                Arrays.asList(new StringValue(false, "abc"), new StringValue(false, "2"))));
    }
}
