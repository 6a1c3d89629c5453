/*
 * Static getters that read a host role's id, name and hosts collection for audit logging. The
 * id/name extractor is built on the id and name getters.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

public abstract class HostRoleBeanFields
{
    public static final FieldValueGetter<HostRoleLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<HostRoleLocal, Long>() {

        public Long getValue(HostRoleLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<HostRoleLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<HostRoleLocal, String>() {

        public String getValue(HostRoleLocal object) {
            return object.getName();
        }
    };

    public static final FieldValueGetter<HostRoleLocal, Collection> HOSTS_VALUE_GETTER = new FieldValueGetter<HostRoleLocal, Collection>() {

        public Collection getValue(HostRoleLocal object) {
            return object.getHosts();
        }
    };


    /**
     * Delegates to ID_VALUE_GETTER and NAME_VALUE_GETTER rather than calling the bean directly, so
     * any change to those getters also changes what the extractor reports.
     */
    public static IdNameExtractor<HostRoleLocal, Long> ID_NAME_EXTRACTOR =  new IdNameExtractor<HostRoleLocal, Long>() {

        public Long getId(HostRoleLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(HostRoleLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };

}
