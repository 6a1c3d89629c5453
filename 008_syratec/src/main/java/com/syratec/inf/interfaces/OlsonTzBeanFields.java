/*
 * Exposes the id and name of an OlsonTzLocal as shared getter objects that read one field each;
 * ID_NAME_EXTRACTOR delegates to those two getters, so both paths read the same accessors.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class OlsonTzBeanFields {
    /**
     * Each getter keeps no state, so one static instance serves every caller.
     */
    public static final FieldValueGetter<OlsonTzLocal, Long> ID_VALUE_GETTER =
        new FieldValueGetter<OlsonTzLocal, Long>() {
            public Long getValue(OlsonTzLocal object) {
                return object.getId();
            }
        };

    public static final FieldValueGetter<OlsonTzLocal, String> NAME_VALUE_GETTER =
        new FieldValueGetter<OlsonTzLocal, String>() {
            public String getValue(OlsonTzLocal object) {
                return object.getName();
            }
        };

    public static IdNameExtractor<OlsonTzLocal, Long> ID_NAME_EXTRACTOR =
        new IdNameExtractor<OlsonTzLocal, Long>() {
            public Long getId(OlsonTzLocal object) {
                return ID_VALUE_GETTER.getValue(object);
            }
            public String getName(OlsonTzLocal object) {
                return NAME_VALUE_GETTER.getValue(object);
            }
        };
}
