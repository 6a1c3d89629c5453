/*
 * Getters that read each logged property off a partition group bean, plus an extractor that
 * identifies a group by its id and name. The partition group logger factory pairs these getters
 * with meta fields. PartitionBeanLoggerFactory uses the extractor to name the group a partition
 * refers to.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

public abstract class PartitionGroupBeanFields {

    /**
     * Each getter calls straight into its argument, so passing a null bean throws
     * NullPointerException.
     */
    public static final FieldValueGetter<PartitionGroupLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<PartitionGroupLocal, Long>() {
        @Override
        public Long getValue(PartitionGroupLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<PartitionGroupLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<PartitionGroupLocal, String>() {
        @Override
        public String getValue(PartitionGroupLocal object) {
            return object.getEntityVersion();
        }
    };

    public static final FieldValueGetter<PartitionGroupLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<PartitionGroupLocal, String>() {
        @Override
        public String getValue(PartitionGroupLocal object) {
            return object.getName();
        }
    };

    /**
     * Returns the raw Collection exactly as the bean's getPartitions gives it.
     */
    public static final FieldValueGetter<PartitionGroupLocal, Collection> PARTITIONS_VALUE_GETTER = new FieldValueGetter<PartitionGroupLocal, Collection>() {
        @Override
        public Collection getValue(PartitionGroupLocal object) {
            return object.getPartitions();
        }
    };

    public static final FieldValueGetter<PartitionGroupLocal, ProviderLocal> PROVIDER_VALUE_GETTER = new FieldValueGetter<PartitionGroupLocal, ProviderLocal>() {
        @Override
        public ProviderLocal getValue(PartitionGroupLocal object) {
            return object.getProvider();
        }
    };


    /**
     * Delegates to the id and name getters above, so the identity logged for a group always
     * matches its logged id and name fields.
     */
    public static IdNameExtractor<PartitionGroupLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<PartitionGroupLocal, Long>() {
        @Override
        public Long getId(PartitionGroupLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(PartitionGroupLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };

}
