/*
 * Gives logging code stateless accessor objects that read each property of a postcode-to-region
 * correction, so it can fetch values without calling the bean interface itself. The id/name
 * extractor is built on the id and name getters, so both always report the same values.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

/**
 * Provides access to fields of objects of class PostcodeRegionCorrLocal
 *
 */
public abstract class PostcodeRegionCorrBeanFields {
    public static final FieldValueGetter<PostcodeRegionCorrLocal,Long> ID_VALUE_GETTER = new FieldValueGetter<PostcodeRegionCorrLocal,Long>() {
        public Long getValue(PostcodeRegionCorrLocal object) {
             return object.getId();
        }
    };
    public static final FieldValueGetter<PostcodeRegionCorrLocal,String> NAME_VALUE_GETTER = new FieldValueGetter<PostcodeRegionCorrLocal,String>() {
        public String getValue(PostcodeRegionCorrLocal object) {
             return object.getName();
        }
    };
    public static final FieldValueGetter<PostcodeRegionCorrLocal,String> REGION_VALUE_GETTER = new FieldValueGetter<PostcodeRegionCorrLocal,String>() {
        public String getValue(PostcodeRegionCorrLocal object) {
             return object.getRegion();
        }
    };
    public static final FieldValueGetter<PostcodeRegionCorrLocal,String> DESCRIPTION_VALUE_GETTER = new FieldValueGetter<PostcodeRegionCorrLocal,String>() {
        public String getValue(PostcodeRegionCorrLocal object) {
             return object.getDescription();
        }
    };

    /**
     * Used by the logger factories to identify an object in creation, update and removal entries.
     * It calls the getters above at every use, so a change to ID_VALUE_GETTER or NAME_VALUE_GETTER
     * changes what it reports too.
     */
    public static IdNameExtractor<PostcodeRegionCorrLocal,Long> ID_NAME_EXTRACTOR = new IdNameExtractor<PostcodeRegionCorrLocal,Long>() {
        public Long getId(PostcodeRegionCorrLocal object) {
             return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(PostcodeRegionCorrLocal object) {
             return NAME_VALUE_GETTER.getValue(object);
        }
    };

}
