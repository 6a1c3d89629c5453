/*
 * Describes phone-prefix to time zone corrections for the logging code through one shared
 * instance, META_OBJECT, built when the class loads. Its private constructor registers the meta
 * name "PhoneTzCorr" with the label "Phone-Tz Correction". It then creates one meta field each for
 * the name, timeZone and description properties, and the name field is labelled "Prefix".
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

/**
 * Provides access to metadata of objects of class PhoneTzCorrLocal
 *
 */
public class PhoneTzCorrBeanMetaObject extends MetaObject<PhoneTzCorrLocal> {

    public final static PhoneTzCorrBeanMetaObject META_OBJECT = new PhoneTzCorrBeanMetaObject();

    public final MetaField<PhoneTzCorrLocal> NAME_META_FIELD;
    public final MetaField<PhoneTzCorrLocal> TIMEZONE_META_FIELD;
    public final MetaField<PhoneTzCorrLocal> DESCRIPTION_META_FIELD;

    
    /**
     * Still null when the constructor runs, and passed as the prefix argument to every
     * generateFieldName call below.
     */
    final String fieldNamePrefix = null;
    
    private PhoneTzCorrBeanMetaObject() {
        super("PhoneTzCorr","Phone-Tz Correction");

        String fullMetaName = getMetaName();

        NAME_META_FIELD = createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, 
                                                                                  "Prefix"));
        TIMEZONE_META_FIELD = createMetaField(fullMetaName, "timeZone", generateFieldName(fieldNamePrefix, 
                                                                                         "Time Zone"));
        DESCRIPTION_META_FIELD = createMetaField(fullMetaName, "description", generateFieldName(fieldNamePrefix, 
                                                                                              "Description"));
    }
}
