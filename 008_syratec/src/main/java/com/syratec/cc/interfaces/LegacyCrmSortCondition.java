package com.syratec.cc.interfaces;

import java.util.Objects;

/**
 * One sort key of an old-style CRM lookup: the CRM field name and whether it sorts descending.
 * Two conditions are equal when both parts are.
 */
public class LegacyCrmSortCondition {

    public String crmField;
    public boolean descend;

    public LegacyCrmSortCondition() {
    }

    public LegacyCrmSortCondition(String crmField, boolean descend) {
        this.crmField = crmField;
        this.descend = descend;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LegacyCrmSortCondition)) {
            return false;
        }
        LegacyCrmSortCondition other = (LegacyCrmSortCondition) o;
        return descend == other.descend && Objects.equals(crmField, other.crmField);
    }

    @Override
    public int hashCode() {
        return Objects.hash(crmField, descend);
    }

    @Override
    public String toString() {
        return crmField + (descend ? " DESC" : " ASC");
    }
}
