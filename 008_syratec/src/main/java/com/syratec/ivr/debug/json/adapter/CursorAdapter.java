/*
 * Serializes a Cursor to JSON as an array of row objects, capped at 20 rows; reading is not
 * supported and always returns null. write resets the cursor, advances it with next() before each
 * row, and resets it again afterwards. writeRow turns one row into an object keyed by field name,
 * and writeValue picks the JSON form from the field's DataTypes: scalar types become strings and
 * array types become JSON arrays.
 */
package com.syratec.ivr.debug.json.adapter;

import com.syratec.ivr.common.util.systeminfo.Cursor;
import com.syratec.ivr.common.util.systeminfo.DataTypes;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CursorAdapter extends TypeAdapter<Cursor> {

    private static final Logger LOGGER = LoggerFactory.getLogger(CursorAdapter.class);

    /**
     * Upper bound on rows written: a cursor of 50 rows yields 20 objects, one of 5 rows yields 5.
     */
    private static final int LIMIT_SIZE = 20;

    @Override
    public void write(JsonWriter out, Cursor value) throws IOException {
        out.beginArray();

        if (value != null) {
            int size = Math.min(value.size(), LIMIT_SIZE);

            // The post-decrement runs the body exactly size times: with size 3 it tests 3, 2, 1
            // and stops at 0. next() comes before each read, so the first row written is the one
            // after reset().
            for (value.reset(); size-- > 0; ) {
                value.next();
                String[] fields = value.getFields();

                writeRow(out, value, fields);
            }

            // Leaves the cursor back at its reset position rather than after the last written row.
            value.reset();
        }

        out.endArray();
    }

    private void writeRow(JsonWriter out, Cursor cursor, String[] fields) throws IOException {
        out.beginObject();
        for (String field : fields) {
            // Null field names are skipped with no output, while a null value under a real name is
            // written as an explicit JSON null.
            if (field != null) {
                Object object = cursor.getValue(field);
                if (object != null) {
                    writeValue(out, field, object, cursor.getType(field));
                } else {
                    out.name(field).nullValue();
                }

            }

        }
        out.endObject();
    }

    private void writeValue(JsonWriter out, String fieldName, Object object, DataTypes type) throws IOException {
        // A RuntimeException such as a failed array cast is logged and the field is written as an
        // explicit JSON null, so the writer is never left expecting a value.
        try {
            out.name(fieldName);
            switch (type) {
                case STRING:
                    out.value(object.toString());
                    break;
                case STRING_ARRAY:
                    writeStrArr(out, object);
                    break;
                // LONG, DATE, TIME and NUMBER values go out as JSON strings from toString(), not
                // as JSON numbers.
                case LONG:
                    out.value(object.toString());
                    break;
                case LONG_ARRAY:
                    writeLongArr(out, object);
                    break;
                // SKILLS and CAMPAIGNS share the LONG_ARRAY path, so their values must be Long[]
                // or the cast fails and the field becomes null.
                case SKILLS:
                    writeLongArr(out, object);
                    break;
                case DATE:
                    out.value(object.toString());
                    break;
                case TIME:
                    out.value(object.toString());
                    break;
                case NUMBER:
                    out.value(object.toString());
                    break;
                case CAMPAIGNS:
                    writeLongArr(out, object);
                    break;
                default:
                    out.value("!! UNKNOWN TYPE !!");
                    break;
            }
        } catch (RuntimeException exc) {
            LOGGER.error("Unknown field type ", exc);
            out.nullValue();
        }
    }

    private void writeLongArr(JsonWriter out, Object object) throws IOException {
        // A non-Long[] value throws ClassCastException here, before beginArray, which writeValue
        // catches; null elements are written as JSON null by JsonWriter.
        Long[] longArr = (Long[]) object;
        out.beginArray();
        for (Long val : longArr) {
            out.value(val);

        }
        out.endArray();
    }

    private void writeStrArr(JsonWriter out, Object object) throws IOException {
        String[] strArr = (String[]) object;
        out.beginArray();
        for (String str : strArr) {
            out.value(str);

        }
        out.endArray();
    }

    @Override
    public Cursor read(JsonReader in) throws IOException {
        return null;
    }
}
