/*
 * Holds one sort key in two public mutable fields, with equality, hashing and text built from
 * both.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * One sort key of a contact query: the operand, ascending unless descend is set.
 */
public class CrmSortCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    public QueryDbFieldAlias sortValue;
    public boolean descend;

    public CrmSortCondition() {
    }

    public CrmSortCondition(QueryDbFieldAlias sortValue, boolean descend) {
        this.sortValue = sortValue;
        this.descend = descend;
    }

    @Override
    public int hashCode() {
        // 31 times the key's hash plus 1 when descending: a key hashing to 5 gives 155 ascending,
        // 156 descending; a null key counts as 0.
        return 31 * ((sortValue == null) ? 0 : sortValue.hashCode()) + (descend ? 1 : 0);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass, not instanceof: a subclass instance never equals a plain one.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final CrmSortCondition other = (CrmSortCondition) obj;
        return descend == other.descend
                && (sortValue == null ? other.sortValue == null : sortValue.equals(other.sortValue));
    }

    @Override
    public String toString() {
        return "{" + sortValue + (descend ? " DESC" : " ASC") + "}";
    }
}
