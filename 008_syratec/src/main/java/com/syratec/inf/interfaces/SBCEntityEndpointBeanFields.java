/*
 * Holds static accessor objects that each read one property from an SBCEntityEndpointLocal. The
 * endpoint logger factory uses them to fetch values for logging. An id/name extractor is built
 * from the id and name getters. Each getter calls the bean interface directly with no null check,
 * so a null bean throws NullPointerException.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class SBCEntityEndpointBeanFields {
    public static final FieldValueGetter<SBCEntityEndpointLocal, Long> ID_VALUE_GETTER =
            new FieldValueGetter<SBCEntityEndpointLocal, Long>() {
                public Long getValue(SBCEntityEndpointLocal object) {
                    return object.getId();
                }
            };
    public static final FieldValueGetter<SBCEntityEndpointLocal, String> NAME_VALUE_GETTER =
            new FieldValueGetter<SBCEntityEndpointLocal, String>() {
                public String getValue(SBCEntityEndpointLocal object) {
                    return object.getName();
                }
            };
    public static final FieldValueGetter<SBCEntityEndpointLocal, String> ENTITYVERSION_VALUE_GETTER =
            new FieldValueGetter<SBCEntityEndpointLocal, String>() {
                public String getValue(SBCEntityEndpointLocal object) {
                    return object.getEntityVersion();
                }
            };
    public static final FieldValueGetter<SBCEntityEndpointLocal, String> ADDRESS_VALUE_GETTER =
            new FieldValueGetter<SBCEntityEndpointLocal, String>() {
                public String getValue(SBCEntityEndpointLocal object) {
                    return object.getAddress();
                }
            };
    /**
     * Boxes the primitive int from getType, so it never returns null for a non-null bean.
     */
    public static final FieldValueGetter<SBCEntityEndpointLocal, Integer> TYPE_VALUE_GETTER =
            new FieldValueGetter<SBCEntityEndpointLocal, Integer>() {
                public Integer getValue(SBCEntityEndpointLocal object) {
                    return object.getType();
                }
            };
    public static final FieldValueGetter<SBCEntityEndpointLocal, String> DESCRIPTION_VALUE_GETTER =
            new FieldValueGetter<SBCEntityEndpointLocal, String>() {
                public String getValue(SBCEntityEndpointLocal object) {
                    return object.getDescription();
                }
            };
    /**
     * Returns the owning SBCEntityLocal itself, not its id. The logger factory pairs it with
     * SBCEntityBeanFields.ID_NAME_EXTRACTOR to describe it.
     */
    public static final FieldValueGetter<SBCEntityEndpointLocal, SBCEntityLocal> SBCENTITY_VALUE_GETTER =
            new FieldValueGetter<SBCEntityEndpointLocal, SBCEntityLocal>() {
                public SBCEntityLocal getValue(SBCEntityEndpointLocal object) {
                    return object.getSBCEntity();
                }
            };
    /**
     * Not final. Loggers that received it during their own static setup keep the old instance even
     * if it is reassigned later.
     */
    public static IdNameExtractor<SBCEntityEndpointLocal, Long> ID_NAME_EXTRACTOR =
            new IdNameExtractor<SBCEntityEndpointLocal, Long>() {
                // Delegates to the value getters, so id and name are read one way across the
                // class.
                public Long getId(SBCEntityEndpointLocal object) {
                    return ID_VALUE_GETTER.getValue(object);
                }
                public String getName(SBCEntityEndpointLocal object) {
                    return NAME_VALUE_GETTER.getValue(object);
                }
            };
}
