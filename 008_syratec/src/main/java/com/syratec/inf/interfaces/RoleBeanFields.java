/*
 * Shares FieldValueGetter constants for a role's id, name and users, plus an IdNameExtractor built
 * on the id and name getters for logging.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

public abstract class RoleBeanFields {
    public static final FieldValueGetter<RoleLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<RoleLocal, Long>() {
        public Long getValue(RoleLocal object) {
            return (object).getId();
        }
    };
    public static final FieldValueGetter<RoleLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<RoleLocal, String>() {
        public String getValue(RoleLocal object) {
            return (object).getName();
        }
    };
    public static final FieldValueGetter<RoleLocal, Collection> USERS_VALUE_GETTER = new FieldValueGetter<RoleLocal, Collection>() {
        public Collection getValue(RoleLocal object) {
            return (object).getUsers();
        }
    };
    /**
     * Unlike the RIS pair extractor, which uses the id as the name, this one returns the role's
     * own name.
     */
    public static IdNameExtractor<RoleLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<RoleLocal, Long>() {
        public Long getId(RoleLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(RoleLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };

}
