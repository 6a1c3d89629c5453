/*
 * Wraps each accessor of a cloud environment property in a shared, stateless FieldValueGetter
 * constant, so logging code can read a field by passing in a property object. It also builds an
 * id-and-name extractor from two of those getters. Each call reads the current value from the
 * object it is given, so a null object fails with a NullPointerException.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class CloudEnvPropertyBeanFields {

    public static final  FieldValueGetter<CloudEnvPropertyLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<CloudEnvPropertyLocal, Long>() {
        public Long getValue(CloudEnvPropertyLocal object) {
            return object.getId();
        }
    };
    public static final  FieldValueGetter<CloudEnvPropertyLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<CloudEnvPropertyLocal, String>() {
        public String getValue(CloudEnvPropertyLocal object) {
            return object.getEntityVersion();
        }
    };
    public static final  FieldValueGetter<CloudEnvPropertyLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<CloudEnvPropertyLocal, String>() {
        public String getValue(CloudEnvPropertyLocal object) {
            return object.getName();
        }
    };
    public static final  FieldValueGetter<CloudEnvPropertyLocal, String> VALUE_VALUE_GETTER = new FieldValueGetter<CloudEnvPropertyLocal, String>() {
        public String getValue(CloudEnvPropertyLocal object) {
            return object.getValue();
        }
    };
    /**
     * getEncrypted returns a primitive boolean, so the result is boxed into a Boolean here.
     */
    public static final  FieldValueGetter<CloudEnvPropertyLocal, Boolean> ENCRYPTED_VALUE_GETTER = new FieldValueGetter<CloudEnvPropertyLocal, Boolean>() {
        public Boolean getValue(CloudEnvPropertyLocal object) {
            return object.getEncrypted();
        }
    };
    public static final  FieldValueGetter<CloudEnvPropertyLocal, CloudEnvLocal> CLOUDENV_VALUE_GETTER = new FieldValueGetter<CloudEnvPropertyLocal, CloudEnvLocal>() {
        public CloudEnvLocal getValue(CloudEnvPropertyLocal object) {
            return object.getCloudEnv();
        }
    };


    /**
     * Reads the id and name through ID_VALUE_GETTER and NAME_VALUE_GETTER when called. Loggers
     * that identify a property therefore see the same values the field getters report.
     */
    public static IdNameExtractor<CloudEnvPropertyLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<CloudEnvPropertyLocal, Long>() {
        public Long getId(CloudEnvPropertyLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(CloudEnvPropertyLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
