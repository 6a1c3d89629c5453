/*
 * Accessor objects that let the logging framework read a replicator's id and host, and pair its id
 * with a display name. The id-name extractor takes the id through ID_VALUE_GETTER and the name
 * from ValueGetters.REPLICATOR_NAME_GETTER, so logged ids match the field getter. The class is
 * abstract and only holds these constants.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.logging.artifacts.ValueGetters;

// Fields as described by com.syratec.logging.* artifacts

public abstract class ReplicatorBeanFields {

    public static final FieldValueGetter<ReplicatorLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<ReplicatorLocal, Long>() {
        @Override
        public Long getValue(ReplicatorLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<ReplicatorLocal, HostLocal> HOST_VALUE_GETTER = new FieldValueGetter<ReplicatorLocal, HostLocal>() {
        @Override
        public HostLocal getValue(ReplicatorLocal object) {
            return object.getHost();
        }
    };

    public static IdNameExtractor<ReplicatorLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<ReplicatorLocal, Long>() {
        @Override
        public Long getId(ReplicatorLocal object) {
            return ReplicatorBeanFields.ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(ReplicatorLocal object) {
            return ValueGetters.REPLICATOR_NAME_GETTER.getValue(object);
        }
    };

}
