/*
 * Static accessor objects for the logging framework, each turning one
 * UnifiedCommunicationFieldLocal getter into a FieldValueGetter. Along with the scalar fields, one
 * getter reaches the owning UnifiedCommunicationLocal. ID_NAME_EXTRACTOR combines the id and name
 * getters to identify a field object in log entries.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class UnifiedCommunicationFieldBeanFields {

    /**
     * Each getter calls the entity accessor directly, so a null object throws
     * NullPointerException.
     */
    public static final FieldValueGetter<UnifiedCommunicationFieldLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<UnifiedCommunicationFieldLocal, Long>() {
        public Long getValue(UnifiedCommunicationFieldLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<UnifiedCommunicationFieldLocal, java.lang.String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<UnifiedCommunicationFieldLocal, java.lang.String>() {
        public java.lang.String getValue(UnifiedCommunicationFieldLocal object) {
            return object.getEntityVersion();
        }
    };

    public static final FieldValueGetter<UnifiedCommunicationFieldLocal, java.lang.String> NAME_VALUE_GETTER = new FieldValueGetter<UnifiedCommunicationFieldLocal, java.lang.String>() {
        public java.lang.String getValue(UnifiedCommunicationFieldLocal object) {
            return object.getName();
        }
    };

    public static final FieldValueGetter<UnifiedCommunicationFieldLocal, java.lang.String> UINAME_VALUE_GETTER = new FieldValueGetter<UnifiedCommunicationFieldLocal, java.lang.String>() {
        public java.lang.String getValue(UnifiedCommunicationFieldLocal object) {
            return object.getUiName();
        }
    };

    /**
     * Returns the parent entity reference rather than a scalar, so the logged value is a
     * UnifiedCommunicationLocal.
     */
    public static final FieldValueGetter<UnifiedCommunicationFieldLocal, com.syratec.inf.interfaces.UnifiedCommunicationLocal> UNIFIEDCOMMUNICATION_VALUE_GETTER = new FieldValueGetter<UnifiedCommunicationFieldLocal, com.syratec.inf.interfaces.UnifiedCommunicationLocal>() {
        public com.syratec.inf.interfaces.UnifiedCommunicationLocal getValue(UnifiedCommunicationFieldLocal object) {
            return object.getUnifiedCommunication();
        }
    };

    /**
     * Not final. It calls the id and name getters when invoked, so it always reports the same
     * values those getters would.
     */
    public static IdNameExtractor<UnifiedCommunicationFieldLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<UnifiedCommunicationFieldLocal, Long>() {
        public Long getId(UnifiedCommunicationFieldLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(UnifiedCommunicationFieldLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
