/*
 * Exercises Variable: an assigned value is converted to the declared type and the secure flag is
 * taken from the source. Empty secure text becomes null, getValue differs from getValueRef, and a
 * constant string variable refuses assignment after init.
 */
package com.syratec.ivr.variables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.inf.SecureValue;

import org.junit.jupiter.api.Test;

class VariableTest {

    @Test
    void assignedValueIsConvertedToVariableType() throws Exception {
        Variable var = new Variable("count", "", Type.INTEGER, 0);
        assertTrue(var.isNull());
        // The string "42" becomes an IntegerValue because the variable is declared INTEGER, and
        // the source's true flag makes the variable secure.
        var.assign(new StringValue(true, "42"));
        assertEquals(42L, ((IntegerValue) var.getValue()).getValue());
        assertTrue(var.isSecure());
        // A failed conversion throws TypeCastException and leaves the earlier value 42 in place.
        assertThrows(TypeCastException.class, () -> var.assign(new StringValue(false, "4x")));
        assertEquals(42L, ((IntegerValue) var.getValue()).getValue());
    }

    @Test
    void emptyTextIsNullExceptForStrings() throws Exception {
        Variable number = new Variable("n", "", new IntegerValue(false, 5), 0);
        // Empty text sets a numeric variable to null, while a STRING variable keeps the empty
        // string.
        number.convertFromSecureValue(SecureValue.create(false, ""));
        assertNull(number.getValue());
        Variable text = new Variable("s", "", Type.STRING, 0);
        text.convertFromSecureValue(SecureValue.create(false, ""));
        assertEquals("", text.getValue().convertToString());
    }

    @Test
    void valueIsCopiedButReferenceIsShared() throws Exception {
        Variable list = new Variable("l", "", new KVListValue(), 0);
        ((KVListValue) list.getValue()).put("a", "1");
        assertEquals(0, ((KVListValue) list.getValue()).size());
        ((KVListValue) list.getValueRef()).put("a", "1");
        assertEquals("1", ((KVListValue) list.getValue()).get("a"));
    }

    @Test
    void constantCannotBeAssigned() {
        ConstantStringVariable tz = new ConstantStringVariable("__TIME_ZONE__", "", null);
        tz.init("UTC");
        // init sets the constant's value; a later assign throws VariableException and the value
        // stays "UTC".
        assertThrows(VariableException.class, () -> tz.assign(new StringValue(false, "GMT")));
        assertEquals("UTC", tz.getValue().convertToString());
    }
}
