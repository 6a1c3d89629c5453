/*
 * Converts between text form and column values, choosing the rule by the column's SQL type through
 * DBUnit's DataType. Types that are neither numeric nor date/time count as strings: they travel as
 * Base64 of UTF-8 bytes, and a configurable marker (default "-") stands for null. Other types are
 * parsed with typeCast on decode and written with String.valueOf on encode. For string-like
 * columns, encode and decode undo each other.
 */
package com.syratec.rr.database;

import java.util.Base64;

import org.apache.commons.codec.Charsets;
import org.apache.commons.lang.StringUtils;
import org.dbunit.dataset.datatype.BytesDataType;
import org.dbunit.dataset.datatype.DataType;
import org.dbunit.dataset.datatype.DataTypeException;

public interface ValuePreprocessor {

    Object decode(MetaColumn column, String val);

    String encode(MetaColumn column, Object val);

    /**
     * Null Strings should be written as -(single dash) in source, in result this dash will become NULL value in DB
     */
    class StandardValuePreprocessor implements ValuePreprocessor {
        private static final String NULL_STRING = "-";
        private final String nullString;
        public StandardValuePreprocessor() {
            this(NULL_STRING);
        }

        public StandardValuePreprocessor(String nullString) {
            this.nullString = nullString;
        }

        @Override
        public Object decode(MetaColumn column, String val){
            try {
                // A null column gives null for any val, before the type lookup that needs the
                // column.
                if(column == null){
                    //column is not presented in logical representation(absent in import file)
                    return null;
                }
                DataType dataType = DataType.forSqlType(column.getSqlDataType());
                //All STRINGS are encoded, we expect that all strings go within strings here!!!!!
                if(isString(dataType) && nullString.equals(val)){
                    return null;
                }else {
                    if (isString(dataType)){
                        byte[] decoded = Base64.getDecoder().decode(val.getBytes(Charsets.UTF_8));
                        // Binary types keep the decoded bytes, and others rebuild UTF-8 text, e.g.
                        // "aGk=" decodes to "hi".
                        return dataType instanceof BytesDataType ? decoded : new String(decoded, Charsets.UTF_8);
                    }else {
                        // Null or empty text for numeric and date/time columns becomes null
                        // instead of reaching typeCast.
                        if(!isString(dataType) && StringUtils.isEmpty(val)){
                            return null;
                        }else {
                            return dataType.typeCast(val);
                        }
                    }
                }
            }catch (DataTypeException e){
                // Wraps DataTypeException from forSqlType or typeCast unchecked, with the input
                // text in the message.
                throw new RuntimeException("Unable to decode input value "+val, e);
            }
        }

        @Override
        public String encode(MetaColumn column, Object val){
            try {
                DataType dataType = DataType.forSqlType(column.getSqlDataType());
                //All STRING are encoded, we expect that all strings go within strings here!!!!!
                if(isString(dataType) && val == null){
                    // Written as the marker so that decode turns it back into null.
                    return nullString;
                }else {
                    if (isString(dataType)){
                        // A byte[] is encoded as is; any other object is encoded by its
                        // String.valueOf text.
                        byte[] raw = val instanceof byte[] ? (byte[]) val : String.valueOf(val).getBytes(Charsets.UTF_8);
                        return new String(Base64.getEncoder().encode(raw), Charsets.UTF_8);
                    }else {
                        // A null non-string value comes back as null, not as the marker.
                        return val == null ? null : String.valueOf(val);
                    }
                }
            }catch (DataTypeException e){
                throw new RuntimeException("Unable to encode input value "+val, e);
            }
        }

        private boolean isString(DataType dataType){
            // Binary and all other non-numeric, non-date types count as strings here.
            return !(dataType.isNumber() || dataType.isDateTime());
        }
    }
}
