/*
 * Exposes the location's id and name as shared getter objects, and combines them into the id and
 * name extractor that the location loggers use to identify a location.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class LocationBeanFields {
    public static final FieldValueGetter<LocationLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<LocationLocal, Long>() {
        @Override
        public Long getValue(LocationLocal object) {
            return object.getId();
        }
    };
    public static final FieldValueGetter<LocationLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<LocationLocal, String>() {
        @Override
        public String getValue(LocationLocal object) {
            return object.getName();
        }
    };

    /**
     * Both methods delegate to the getters above, so a null location throws NullPointerException.
     */
    public static IdNameExtractor<LocationLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<LocationLocal, Long>() {
        @Override
        public Long getId(LocationLocal object)
        {
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(LocationLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
