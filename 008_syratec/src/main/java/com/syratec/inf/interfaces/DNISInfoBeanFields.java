/*
 * Accessors for DNISInfo beans in the same style as DNISBeanFields, used to log the E.164 number
 * of a DNIS through a chained getter.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

public abstract class DNISInfoBeanFields {


    public static final FieldValueGetter<DNISInfoLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<DNISInfoLocal, Long>() {
        public Long getValue(DNISInfoLocal object) {
            return object.getId();
        }
    };

    /**
     * DNISInfoBeanLoggerFactory chains this getter behind a getter that reaches DNISInfo from its
     * owner.
     */
    public static final FieldValueGetter<DNISInfoLocal, String> E164NUMBER_VALUE_GETTER = new FieldValueGetter<DNISInfoLocal, String>() {
        public String getValue(DNISInfoLocal object) {
            return object.getE164Number();
        }
    };

    // DNIS: com.syratec.inf.interfaces.DNISLocal
    public static final FieldValueGetter<DNISInfoLocal, DNISLocal> DNIS_VALUE_GETTER = new FieldValueGetter<DNISInfoLocal, DNISLocal>() {
        public DNISLocal getValue(DNISInfoLocal object) {
            return object.getDNIS();
        }
    };
    /**
     * DNISInfo has no separate name property, so the name is the id converted to text by
     * StrUtils.valueOf.
     */
    public static IdNameExtractor<DNISInfoLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<DNISInfoLocal, Long>() {
        public Long getId(DNISInfoLocal object) {
            return DNISInfoBeanFields.ID_VALUE_GETTER.getValue(object);
        }

        public String getName(DNISInfoLocal object) {
            return StrUtils.valueOf(DNISInfoBeanFields.ID_VALUE_GETTER.getValue(object));
        }
    };
}
