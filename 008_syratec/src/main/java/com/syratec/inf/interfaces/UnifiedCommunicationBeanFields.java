/*
 * Static accessor objects for the logging framework, each turning one UnifiedCommunicationLocal
 * getter into a FieldValueGetter. ID_NAME_EXTRACTOR reuses the id and name getters, and the logger
 * factory classes pass it so that log entries name the affected object.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

public abstract class UnifiedCommunicationBeanFields {

    /**
     * Each getter calls the entity accessor directly; a null object throws NullPointerException.
     */
    public static final FieldValueGetter<UnifiedCommunicationLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<UnifiedCommunicationLocal, Long>() {
        public Long getValue(UnifiedCommunicationLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<UnifiedCommunicationLocal, java.lang.String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<UnifiedCommunicationLocal, java.lang.String>() {
        public java.lang.String getValue(UnifiedCommunicationLocal object) {
            return object.getEntityVersion();
        }
    };

    public static final FieldValueGetter<UnifiedCommunicationLocal, java.lang.String> NAME_VALUE_GETTER = new FieldValueGetter<UnifiedCommunicationLocal, java.lang.String>() {
        public java.lang.String getValue(UnifiedCommunicationLocal object) {
            return object.getName();
        }
    };

    public static final FieldValueGetter<UnifiedCommunicationLocal, java.lang.String> UINAME_VALUE_GETTER = new FieldValueGetter<UnifiedCommunicationLocal, java.lang.String>() {
        public java.lang.String getValue(UnifiedCommunicationLocal object) {
            return object.getUiName();
        }
    };

    /**
     * Typed with a raw Collection, matching getFields.
     */
    public static final FieldValueGetter<UnifiedCommunicationLocal, Collection> FIELDS_VALUE_GETTER = new FieldValueGetter<UnifiedCommunicationLocal, Collection>() {
        public Collection getValue(UnifiedCommunicationLocal object) {
            return object.getFields();
        }
    };

    /**
     * Not final, unlike the getters. It reads ID_VALUE_GETTER and NAME_VALUE_GETTER at call time,
     * not at class load, so their declaration order does not matter.
     */
    public static IdNameExtractor<UnifiedCommunicationLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<UnifiedCommunicationLocal, Long>() {
        public Long getId(UnifiedCommunicationLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(UnifiedCommunicationLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
