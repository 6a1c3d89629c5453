/*
 * Accessors for a database server role, used where roles are logged by id and name; the extractor
 * delegates to the two getters, so the logged name is exactly the role's getName() value.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class DBServerRoleBeanFields {

    /**
     * Passes through whatever getId() returns, including null.
     */
    public static final FieldValueGetter<DBServerRoleLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<DBServerRoleLocal, Long>() {
        @Override
        public Long getValue(DBServerRoleLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<DBServerRoleLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<DBServerRoleLocal, String>() {
        @Override
        public String getValue(DBServerRoleLocal object) {
            return object.getName();
        }
    };

    public static IdNameExtractor<DBServerRoleLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<DBServerRoleLocal, Long>() {
        @Override
        public Long getId(DBServerRoleLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(DBServerRoleLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
