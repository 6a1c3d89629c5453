/*
 * Checks SetFormatter over stored set items, each a backslash-separated string whose first field
 * is the id, as the lookups by 5, 3 and 9 show. Database values are backslash-separated ids.
 * Reading keeps the given id order, while writing and display order items by their second field.
 */
package com.syratec.cc.datatype.common.formatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.cc.datatype.common.validator.exceptions.NotFromSetException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class SetFormatterTest {

    private static final List<String> ITEMS = Arrays.asList("5\\2\\12.5", "3\\1\\7", "9\\3,0\\40");

    @Test
    void readsItemsAndWritesTheirIdsInOrder() throws Exception {
        SetItem legacy = SetItem.createFromDB("4\\Red");
        assertEquals(4, legacy.getOrderId());
        // The test expects the item whose second field is 3,0 to read as disabled.
        assertFalse(SetItem.createFromDB("9\\3,0\\40").isEnabled());

        SetFormatter<Double> f = new SetFormatter<>(NumberFormatter.create(5, 1, null, null), ITEMS);
        assertEquals(Arrays.asList("5\\2\\12.5", "3\\1\\7"), f.convertFromDB("5\\3"));
        // Items 5 and 3 have second fields 2 and 1, so the stored form becomes 3\5 and the UI
        // shows 7.0 before 12.5, joined by a semicolon.
        assertEquals("3\\5", f.formatToDB(f.convertFromDB("5\\3")));
        assertEquals("7.0;12.5", f.formatToUI(f.convertFromDB("5\\3")));
        assertEquals(Collections.singletonList(12.5), f.getPureValuesFromDB("5"));
        // Writing from pure values finds the item by its value: 40.0 matches item 9.
        assertEquals("9", f.formatToDBfromPureValues(Collections.singletonList(40.0)));
    }

    @Test
    void rejectsValuesOutsideTheSet() {
        SetFormatter<String> f = new SetFormatter<>(StringFormatter.INSTANCE, ITEMS);
        // 8 is neither an id nor a value in ITEMS, so both directions reject it.
        assertThrows(NotFromSetException.class, () -> f.convertFromDB("5\\8"));
        assertThrows(NotFromSetException.class, () -> f.formatToDBfromPureValues(Collections.singletonList("8")));
    }
}
