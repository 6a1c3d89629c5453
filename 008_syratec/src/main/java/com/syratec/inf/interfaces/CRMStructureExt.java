/*
 * Holds an unmodifiable ordered list of field infos and looks fields up by id or by name with a
 * linear scan, returning the first match in list order.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CRMStructureExt<T extends CRMFieldInfoBase> implements Serializable {

    private List<T> sortedFields;

    public CRMStructureExt(List<? extends T> sortedFields) {
        // Copies the argument, so later changes to the caller's list are not seen, and wraps the
        // copy so callers of getSortedFieldsList cannot modify it.
        this.sortedFields = Collections.unmodifiableList(new ArrayList<>(sortedFields));
    }

    public T getFieldInfo(long id) {
        for (T fi : sortedFields) {
            if (fi.getId().longValue() == id) {
                return fi;
            }
        }
        return null;
    }

    public T getFieldInfo(String name) {
        for (T fi : sortedFields) {
            if (fi.getName().equals(name)) {
                return fi;
            }
        }
        return null;
    }

    public String getName(long id) {
        T fi = getFieldInfo(id);
        if (fi != null) {
            return fi.getName();
        }

        return null;
    }

    /**
     * Returns -1 when no field has that name; getName returns null in the matching case.
     */
    public long getId(String name) {
        T fi = getFieldInfo(name);
        if (fi != null) {
            return fi.getId();
        }

        return -1L;
    }

    public List<T> getSortedFieldsList() {
        return sortedFields;
    }
}
