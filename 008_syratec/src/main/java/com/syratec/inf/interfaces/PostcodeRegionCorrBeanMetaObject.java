/*
 * Describes postcode-to-region corrections for the logging code through one shared instance,
 * META_OBJECT, built when the class loads. The private constructor registers the meta name
 * "PostcodeRegionCorr" with the label "Postcode-Region Correction". It then creates meta fields
 * for name, labelled "Postcode", region and description, which the logger factory pairs with the
 * value getters.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

/**
 * Provides access to metadata of objects of class PostcodeRegionCorrLocal
 *
 */
public class PostcodeRegionCorrBeanMetaObject extends MetaObject<PostcodeRegionCorrLocal> {

    public final static PostcodeRegionCorrBeanMetaObject META_OBJECT = new PostcodeRegionCorrBeanMetaObject();

    public final MetaField<PostcodeRegionCorrLocal> NAME_META_FIELD;
    public final MetaField<PostcodeRegionCorrLocal> REGION_META_FIELD;
    public final MetaField<PostcodeRegionCorrLocal> DESCRIPTION_META_FIELD;

    
    /**
     * Still null when the constructor runs, and passed as the prefix argument to all three
     * generateFieldName calls.
     */
    final String fieldNamePrefix = null;
    
    private PostcodeRegionCorrBeanMetaObject() {
        super("PostcodeRegionCorr","Postcode-Region Correction");

        String fullMetaName = getMetaName();

        NAME_META_FIELD = createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, 
                                                                                  "Postcode"));
        REGION_META_FIELD = createMetaField(fullMetaName, "region", generateFieldName(fieldNamePrefix, 
                                                                                      "Region"));
        DESCRIPTION_META_FIELD = createMetaField(fullMetaName, "description", generateFieldName(fieldNamePrefix, 
                                                                                                "Description"));
    }
}
