/*
 * Checks NumberFormatter with a dollar currency and with a percent suffix. The UI form has the
 * sign and thousands grouping, and the database form has neither. Parsing accepts the UI forms
 * back, including a minus placed before the dollar sign.
 */
package com.syratec.cc.datatype.common.formatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.cc.datatype.common.validator.exceptions.InvalidNumberException;
import com.syratec.cc.interfaces.CurrencyType;

import org.junit.jupiter.api.Test;

class NumberFormatterTest {

    @Test
    void currencyAndPercentShowTheirSignsAndReadThemBack() throws Exception {
        NumberFormatter currency = NumberFormatter.create(10, 2, CurrencyType.DOLLAR, null);
        assertEquals("$1,234.50", currency.formatToUI(1234.5));
        assertEquals("1234.50", currency.formatToDB(1234.5));
        assertEquals(Double.valueOf(-1234.5), currency.convertFromUI("-$1,234.50"));
        assertEquals(Double.valueOf(12.5), NumberFormatter.create(5, 1, null, "%").convertFromUI("12.5%"));
        // Database text is not read leniently: a trailing letter is rejected.
        assertThrows(InvalidNumberException.class, () -> currency.convertFromDB("12a"));
    }
}
