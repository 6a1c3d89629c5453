/*
 * Checks that the JSON adapter writes a cursor as an array of row objects keyed by field name, and
 * that it copes with a value that does not fit its declared type. The stub cursor declares skills
 * as a long array but hands back text for it, so that one field has to fail on its own.
 */
package com.syratec.ivr.debug.json.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.ivr.common.util.systeminfo.Cursor;
import com.syratec.ivr.common.util.systeminfo.DataTypes;
import com.google.gson.stream.JsonWriter;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class CursorAdapterTest {

    /** One row whose list field holds a text instead of a Long[]. */
    private static final class OneRowCursor extends Cursor {
        OneRowCursor() {
            super(new String[] {"skills", "name"}, null);
        }

        @Override
        public int size() {
            return 1;
        }

        @Override
        public Long getId() {
            return 1L;
        }

        @Override
        public DataTypes getType(String field) {
            return "skills".equals(field) ? DataTypes.LONG_ARRAY : DataTypes.STRING;
        }

        @Override
        public Long getAsLong(String field) {
            return null;
        }

        @Override
        public String getAsString(String field) {
            return "Ann";
        }

        @Override
        public Object getValue(String field) {
            // For skills this returns the text "12" where a Long[] is expected, which forces the
            // write failure under test.
            return "skills".equals(field) ? "12" : getAsString(field);
        }
    }

    /** A value that cannot be written becomes null and the rest of the row is still written. */
    @Test
    void badArrayValueIsWrittenAsNull() throws Exception {
        StringWriter text = new StringWriter();
        new CursorAdapter().write(new JsonWriter(text), new OneRowCursor());

        // The field order matches the names given to the constructor, and only the bad field
        // becomes null.
        assertEquals("[{\"skills\":null,\"name\":\"Ann\"}]", text.toString());
    }
}
