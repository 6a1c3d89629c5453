/*
 * Gathers ready-made accessor objects that each read one field from a UserMainLocal, plus an
 * extractor that gives its id and name. Each getter only forwards to the matching UserMainLocal
 * method, so the value comes straight from the object passed in; passing a null object fails with
 * a NullPointerException.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

/**
 * Accessors for the logged fields of UserMainLocal.
 */
public abstract class UserMainBeanFields {
    /**
     * ID_NAME_EXTRACTOR below calls this getter, so its result is also the extractor's id.
     */
    public static final FieldValueGetter<UserMainLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<UserMainLocal, Long>() {
        public Long getValue(UserMainLocal object) {
            return object.getId();
        }
    };
    public static final FieldValueGetter<UserMainLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<UserMainLocal, String>() {
        public String getValue(UserMainLocal object) {
            return object.getName();
        }
    };
    public static final FieldValueGetter<UserMainLocal, Integer> CLIENTLOGGINGLEVEL_VALUE_GETTER = new FieldValueGetter<UserMainLocal, Integer>() {
        public Integer getValue(UserMainLocal object) {
            return object.getClientLoggingLevel();
        }
    };
    /**
     * Returns whatever collection the accessor returns; no copy is made here.
     */
    public static final FieldValueGetter<UserMainLocal, Collection<SatPermissionLocal>> SATPERMISSIONS_VALUE_GETTER = new FieldValueGetter<UserMainLocal, Collection<SatPermissionLocal>>() {
        @SuppressWarnings("unchecked")
        public Collection<SatPermissionLocal> getValue(UserMainLocal object) {
            return object.getSatPermissions();
        }
    };
    public static final FieldValueGetter<UserMainLocal, Collection<SatSpecialPermissionLocal>> SATSPECIALPERMISSIONS_VALUE_GETTER = new FieldValueGetter<UserMainLocal, Collection<SatSpecialPermissionLocal>>() {
        @SuppressWarnings("unchecked")
        public Collection<SatSpecialPermissionLocal> getValue(UserMainLocal object) {
            return object.getSatSpecialPermissions();
        }
    };
    public static final FieldValueGetter<UserMainLocal, Collection<RoleLocal>> INDIVIDUALROLES_VALUE_GETTER = new FieldValueGetter<UserMainLocal, Collection<RoleLocal>>() {
        @SuppressWarnings("unchecked")
        public Collection<RoleLocal> getValue(UserMainLocal object) {
            return object.getIndividualRoles();
        }
    };
    /**
     * Gives the partition object itself, not its id or name.
     */
    public static final FieldValueGetter<UserMainLocal, PartitionLocal> PARTITION_VALUE_GETTER = new FieldValueGetter<UserMainLocal, PartitionLocal>() {
        public PartitionLocal getValue(UserMainLocal object) {
            return object.getPartition();
        }
    };

    /**
     * Calls the two getters above instead of calling UserMainLocal directly, so a change to either
     * getter also changes the extractor; the field is not final, so other code may reassign it.
     */
    public static IdNameExtractor<UserMainLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<UserMainLocal, Long>() {
        public Long getId(UserMainLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(UserMainLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
