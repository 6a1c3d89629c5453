/*
 * Accessors for database server states used by the logging code; the extractor reports a state's
 * id and uses its name as the display name, delegating to the two getters.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class DBServerStateBeanFields {

    public static final FieldValueGetter<DBServerStateLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<DBServerStateLocal, Long>() {
        @Override
        public Long getValue(DBServerStateLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<DBServerStateLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<DBServerStateLocal, String>() {
        @Override
        public String getValue(DBServerStateLocal object) {
            return object.getName();
        }
    };

    /**
     * Because the name comes straight from getName(), a state with no name yields a null name
     * here.
     */
    public static IdNameExtractor<DBServerStateLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<DBServerStateLocal, Long>() {
        @Override
        public Long getId(DBServerStateLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(DBServerStateLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
