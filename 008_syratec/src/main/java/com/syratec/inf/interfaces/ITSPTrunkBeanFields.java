/*
 * Value getters for a trunk's id, entity version and name, used by ITSPTrunkBeanLoggerFactory. The
 * id/name extractor identifies the trunk in creation, update and removal entries.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class ITSPTrunkBeanFields {

    public static final FieldValueGetter<ITSPTrunkLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<ITSPTrunkLocal, Long>() {

        public Long getValue(ITSPTrunkLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<ITSPTrunkLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<ITSPTrunkLocal, String>() {

        public String getValue(ITSPTrunkLocal object) {
            return object.getEntityVersion();
        }
    };


    public static final FieldValueGetter<ITSPTrunkLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<ITSPTrunkLocal, String>() {

        public String getValue(ITSPTrunkLocal object) {
            return object.getName();
        }
    };


  

    /**
     * Delegates to ID_VALUE_GETTER and NAME_VALUE_GETTER, so the id and name it reports always
     * come from the same getters the field loggers can use.
     */
    public static IdNameExtractor<ITSPTrunkLocal, Long> ID_NAME_EXTRACTOR =  new IdNameExtractor<ITSPTrunkLocal, Long>() {

        public Long getId(ITSPTrunkLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(ITSPTrunkLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };

}
