/*
 * Describes postcode-to-time-zone corrections for the logging code through one shared instance,
 * META_OBJECT, built when the class loads. The private constructor registers the meta name
 * "PostcodeTzCorr" with the label "Postcode-Tz Correction". It then creates meta fields for name,
 * labelled "Postcode", timeZone and description, which the logger factory reads through
 * META_OBJECT.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

/**
 * Provides access to metadata of objects of class PostcodeTzCorrLocal
 *
 */
public class PostcodeTzCorrBeanMetaObject extends MetaObject<PostcodeTzCorrLocal> {

    public final static PostcodeTzCorrBeanMetaObject META_OBJECT = new PostcodeTzCorrBeanMetaObject();

    public final MetaField<PostcodeTzCorrLocal> NAME_META_FIELD;
    public final MetaField<PostcodeTzCorrLocal> TIMEZONE_META_FIELD;
    public final MetaField<PostcodeTzCorrLocal> DESCRIPTION_META_FIELD;

    
    /**
     * Still null when the constructor runs, and used as the prefix argument to every
     * generateFieldName call.
     */
    final String fieldNamePrefix = null;
    
    private PostcodeTzCorrBeanMetaObject() {
        super("PostcodeTzCorr","Postcode-Tz Correction");

        String fullMetaName = getMetaName();

        NAME_META_FIELD = createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, 
                                                                                  "Postcode"));
        TIMEZONE_META_FIELD = createMetaField(fullMetaName, "timeZone", generateFieldName(fieldNamePrefix, 
                                                                                         "Time Zone"));
        DESCRIPTION_META_FIELD = createMetaField(fullMetaName, "description", generateFieldName(fieldNamePrefix, 
                                                                                              "Description"));
    }
}
