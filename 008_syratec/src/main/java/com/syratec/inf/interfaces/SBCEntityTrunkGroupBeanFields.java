/*
 * Provides one FieldValueGetter per trunk-group property, and each getter simply calls the
 * matching SBCEntityTrunkGroupLocal method. SBCEntityTrunkGroupBeanLoggerFactory pairs these
 * getters with the meta fields to build field loggers. ID_NAME_EXTRACTOR combines the id and name
 * getters so that loggers can label a trunk group.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class SBCEntityTrunkGroupBeanFields {

    /**
     * Each getter needs a non-null bean, because calling the bean method on null throws
     * NullPointerException.
     */
    public static final FieldValueGetter<SBCEntityTrunkGroupLocal,Long> ID_VALUE_GETTER = new FieldValueGetter<SBCEntityTrunkGroupLocal,Long>() {
        @Override
        public Long getValue(SBCEntityTrunkGroupLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<SBCEntityTrunkGroupLocal,String> NAME_VALUE_GETTER = new FieldValueGetter<SBCEntityTrunkGroupLocal,String>() {
        @Override
        public String getValue(SBCEntityTrunkGroupLocal object) {
            return object.getName();
        }
    };

    public static final FieldValueGetter<SBCEntityTrunkGroupLocal,String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<SBCEntityTrunkGroupLocal,String>() {
        @Override
        public String getValue(SBCEntityTrunkGroupLocal object) {
            return object.getEntityVersion();
        }
    };

    public static final FieldValueGetter<SBCEntityTrunkGroupLocal,String> RECORDERADDRESS_VALUE_GETTER = new FieldValueGetter<SBCEntityTrunkGroupLocal,String>() {
        @Override
        public String getValue(SBCEntityTrunkGroupLocal object) {
            return object.getRecorderAddress();
        }
    };

    /**
     * getRecorderPort returns a primitive int that is boxed here, so this getter never yields
     * null.
     */
    public static final FieldValueGetter<SBCEntityTrunkGroupLocal,Integer> RECORDERPORT_VALUE_GETTER = new FieldValueGetter<SBCEntityTrunkGroupLocal,Integer>() {
        @Override
        public Integer getValue(SBCEntityTrunkGroupLocal object) {
            return object.getRecorderPort();
        }
    };

    /**
     * Like the port getter, this boxes a primitive int and never yields null.
     */
    public static final FieldValueGetter<SBCEntityTrunkGroupLocal,Integer> RECORDERTRANSPORT_VALUE_GETTER = new FieldValueGetter<SBCEntityTrunkGroupLocal,Integer>() {
        @Override
        public Integer getValue(SBCEntityTrunkGroupLocal object) {
            return object.getRecorderTransport();
        }
    };

    /**
     * Returns the related SBC entity bean itself, not its key, so a lookup-style logger has to
     * turn it into an id and name.
     */
    public static final FieldValueGetter<SBCEntityTrunkGroupLocal,SBCEntityLocal> SBCENTITY_VALUE_GETTER = new FieldValueGetter<SBCEntityTrunkGroupLocal,SBCEntityLocal>() {
        @Override
        public SBCEntityLocal getValue(SBCEntityTrunkGroupLocal object) {
            return object.getSBCEntity();
        }
    };

    /**
     * Delegates to the two getters above instead of calling the bean directly, so the id and name
     * it reports come from the same place as the field getters.
     */
    public static  IdNameExtractor<SBCEntityTrunkGroupLocal,Long> ID_NAME_EXTRACTOR = new IdNameExtractor<SBCEntityTrunkGroupLocal,Long>() {
        @Override
        public Long getId(SBCEntityTrunkGroupLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(SBCEntityTrunkGroupLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }

        };
 }
