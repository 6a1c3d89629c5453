/*
 * Checks the typed input components built from a CRM data type and its restrictions. A number
 * field formats its value to its scale and refuses non-numeric text, and a set field accepts only
 * ids that its listed items carry. One settings object, allowing Unicode and using the default
 * phone number format, is passed to every component built.
 */
package com.syratec.cc.ui.common.crmfieldtype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.interfaces.CRMFieldDataType;

import java.util.Arrays;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class TypedComponentsTest {

    private static final TypeSettings SETTINGS = new TypeSettings() {
        public boolean isUnicodeAllowed() {
            return true;
        }

        public PhoneUtils.NumberFormat getNumberFormat() {
            return PhoneUtils.DEFAULT_FORMAT;
        }
    };

    @Test
    void numberFieldKeepsScaleAndRejectsText() throws TypeException {
        TypedComponent number = TypedComponentFactory.create(CRMFieldDataType.NUMBER, Arrays.asList(
                CRMFieldRestrictionValue.unsafeCreate(null, CRMFieldRestrictionType.PRECISION, "10"),
                CRMFieldRestrictionValue.unsafeCreate(null, CRMFieldRestrictionType.SCALE, "2")), SETTINGS);
        number.setText("12.5");
        // With scale 2, 12.5 is read back padded to two decimals as 12.50.
        assertEquals("12.50", number.getText());
        ((JTextField) number.getComponent()).setText("twelve");
        // Text typed straight into the Swing field does not go through setText, so the parse error
        // shows up only when the value is read.
        assertThrows(TypeException.class, number::getText);
        number.clear();
        // A cleared field reads back as null, not as empty text.
        assertNull(number.getText());
    }

    @Test
    void setFieldStoresTheIdOfTheChosenItem() throws TypeException {
        TypedComponent set = TypedComponentFactory.create(CRMFieldDataType.STRING, Arrays.asList(
                CRMFieldRestrictionValue.unsafeCreate(null, CRMFieldRestrictionType.SET, "1\\1\\Red"),
                CRMFieldRestrictionValue.unsafeCreate(null, CRMFieldRestrictionType.SET, "2\\2\\Green")), SETTINGS);
        set.setText("2");
        assertEquals("2", set.getText());
        // An id that no listed item carries is refused at setText, with a TypeException.
        assertThrows(TypeException.class, () -> set.setText("7"));
    }
}
