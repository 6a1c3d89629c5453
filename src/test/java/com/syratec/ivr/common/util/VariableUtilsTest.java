/*
 * Checks that setting a variable from text fails with VariableException when no variable has that
 * name.
 */
package com.syratec.ivr.common.util;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.mock;

import com.syratec.ivr.variables.VariableException;
import com.syratec.ivr.variables.Variables;

import org.junit.jupiter.api.Test;

class VariableUtilsTest {

    @Test
    void unknownVariableGivesVariableException() {
        // A bare Mockito mock knows no variables, so every lookup returns its default of null or
        // false.
        Variables vars = mock(Variables.class);

        assertThrows(VariableException.class, () -> VariableUtils.setFromString(vars, "missing", "1"));
    }
}
