/*
 * Classifies the group a field belongs to, with predicates that overlap: phone number fields count
 * as static, and both static and extra fields count as data fields.
 */
package com.syratec.inf.crm.structure;

import com.syratec.inf.interfaces.CRMFieldType;

public enum FieldGroup {
    META_FIELDS,
    MAIN_FIELDS,
    PHONE_NUMBER_FIELDS,
    STATIC_DATA_FIELDS,
    EXTRA_DATA_FIELDS;

    public boolean isMetaField() {
        return META_FIELDS.equals(this);
    }
    
    
    public boolean isMasterField() {
        return MAIN_FIELDS.equals(this);
    }

    public boolean isNumber() {
        return PHONE_NUMBER_FIELDS.equals(this);
    }
    
    public boolean isStaticField() {
        return isNumber() || STATIC_DATA_FIELDS.equals(this);
    }

    public boolean isExtraField() {
        return EXTRA_DATA_FIELDS.equals(this);
    }
    
    public boolean isDataField() {
        return EXTRA_DATA_FIELDS.equals(this) || STATIC_DATA_FIELDS.equals(this);
    }

    /**
     * Only extra data fields are custom; every other group maps to the system field type.
     */
    CRMFieldType getCRMFieldType () {
        return isExtraField() ? CRMFieldType.CUSTOM : CRMFieldType.SYSTEM;
    }
}
