/*
 * Value getters for a logging provider's id and name, combined into the id/name extractor that the
 * logging project logger uses to describe the provider a project refers to.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

/**
 * Logging provider fields getters and accessors.
 */
public abstract class LoggingProviderBeanFields {
    public static final FieldValueGetter<LoggingProviderLocal, Long> ID_VALUE_GETTER =
            new FieldValueGetter<LoggingProviderLocal, Long>() {
                @Override
                public Long getValue(LoggingProviderLocal object) {
                    return object.getId();
                }
            };

    public static final FieldValueGetter<LoggingProviderLocal, String> NAME_VALUE_GETTER =
            new FieldValueGetter<LoggingProviderLocal, String>() {
                @Override
                public String getValue(LoggingProviderLocal object) {
                    return object.getName();
                }
            };

    /**
     * Delegates to the two getters above instead of calling the entity directly, so a change to
     * either getter also changes what this extractor reports for the id or the name.
     */
    public static IdNameExtractor<LoggingProviderLocal, Long> ID_NAME_EXTRACTOR =
            new IdNameExtractor<LoggingProviderLocal, Long>() {
                @Override
                public Long getId(LoggingProviderLocal object) {
                    return ID_VALUE_GETTER.getValue(object);
                }

                @Override
                public String getName(LoggingProviderLocal object) {
                    return NAME_VALUE_GETTER.getValue(object);
                }
            };

}
