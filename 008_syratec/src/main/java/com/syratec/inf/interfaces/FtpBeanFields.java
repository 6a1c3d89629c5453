/*
 * Shared getters for FTP bean logging: one reads the id, another reads the host. ID_NAME_EXTRACTOR
 * pairs the id getter with the name getter from ValueGetters, because FtpLocal has no name of its
 * own.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.logging.artifacts.ValueGetters;

public abstract class FtpBeanFields {

    public static final FieldValueGetter<FtpLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<FtpLocal, Long>() {
        public Long getValue(FtpLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<FtpLocal, HostLocal> HOST_VALUE_GETTER = new FieldValueGetter<FtpLocal, HostLocal>() {
        public HostLocal getValue(FtpLocal object) {
            return object.getHost();
        }

    };

    /**
     * The anonymous class reads ID_VALUE_GETTER only when called, not during initialization, so
     * the declaration order of these static fields does not matter here.
     */
    public static IdNameExtractor<FtpLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<FtpLocal, Long>() {
        public Long getId(FtpLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(FtpLocal object) {
            return ValueGetters.FTP_NAME_GETTER.getValue(object);
        }
    };

}
