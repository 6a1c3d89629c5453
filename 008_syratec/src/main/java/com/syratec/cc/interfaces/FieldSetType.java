package com.syratec.cc.interfaces;

import java.util.Collection;

/**
 * Whether a field takes its value from a list of items: one item (SET), several (MULTISET) or any
 * value (NOT_SET).
 */
public enum FieldSetType {
    NOT_SET, SET, MULTISET;

    /**
     * A field with MULTISET items is a multiset even if it also has SET items.
     */
    public static FieldSetType getFieldSetType(Collection<CRMFieldRestrictionValue> restrictions) {
        // The MULTISET check must stay first: swapping the two would report a field with both
        // kinds of item as SET.
        if (CRMFieldRestrictionValue.getValueByType(restrictions, CRMFieldRestrictionType.MULTISET) != null) {
            return MULTISET;
        }
        if (CRMFieldRestrictionValue.getValueByType(restrictions, CRMFieldRestrictionType.SET) != null) {
            return SET;
        }
        return NOT_SET;
    }
}
