/*
 * Checks that a StringValue built as a file name drops that state once plain text is assigned, so
 * isFileName turns false and getValue returns the text.
 */
package com.syratec.ivr.variables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class StringValueTest {

    /** Text assigned to a file-name value makes it plain text. */
    @Test
    void assignedTextIsNoLongerAFileName() throws Exception {
        StringValue value = new StringValue(StringValue.FileNameType.GREETING, 5L);
        value.assign(false, "hello");

        assertFalse(value.isFileName());
        assertEquals("hello", value.getValue());
    }
}
