/*
 * Checks that the standard preprocessor decodes its own encoding of a VARBINARY column value back
 * to the same bytes.
 */
package com.syratec.rr.database;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.sql.Types;

import org.junit.jupiter.api.Test;

class ValuePreprocessorTest {

    @Test
    void binaryColumnValueSurvivesExportAndImport() {
        MetaColumn column = mock(MetaColumn.class);
        when(column.getSqlDataType()).thenReturn(Types.VARBINARY);
        ValuePreprocessor preprocessor = new ValuePreprocessor.StandardValuePreprocessor();
        // The bytes include 0 and 0xff, the ends of the byte range.
        byte[] data = {0, 1, (byte) 0xff};

        assertArrayEquals(data, (byte[]) preprocessor.decode(column, preprocessor.encode(column, data)));
    }
}
