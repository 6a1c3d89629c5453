/*
 * Checks how BooleanFormatter reads database text. Upper-case TRUE and 0 map to the two booleans
 * and blank text maps to null. Anything else throws InvalidBooleanException carrying the rejected
 * text, and the UI word no is stored as false.
 */
package com.syratec.cc.datatype.common.formatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.cc.datatype.common.validator.exceptions.InvalidBooleanException;

import org.junit.jupiter.api.Test;

class BooleanFormatterTest {

    @Test
    void readsStoredFormsAndRejectsOthers() throws Exception {
        assertEquals(Boolean.TRUE, BooleanFormatter.INSTANCE.convertFromDB("TRUE"));
        assertEquals(Boolean.FALSE, BooleanFormatter.INSTANCE.convertFromDB("0"));
        assertNull(BooleanFormatter.INSTANCE.convertFromDB(" "));
        InvalidBooleanException e = assertThrows(InvalidBooleanException.class,
                () -> BooleanFormatter.INSTANCE.convertFromDB("maybe"));
        assertEquals("maybe", e.getValidatedValue());
        // FormatterUtils converts UI text to the stored form through the formatter, here giving
        // lower-case false.
        assertEquals("false", FormatterUtils.convertFromUIToDB(BooleanFormatter.INSTANCE, "no"));
    }
}
