package com.syratec.inf.interfaces;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Helpers on collections of named objects.
 */
public final class NamedObjectUtils {

    private NamedObjectUtils() {
    }

    /**
     * A new list of the objects ordered by name, ignoring case.
     */
    public static <T extends NamedObject> List<T> getSorted(Collection<T> objects) {
        // Copied first, so the given collection is left unchanged; a null collection throws
        // NullPointerException.
        List<T> result = new ArrayList<T>(objects);
        Collections.sort(result, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                // Collections.sort is stable, so names differing only in case keep their input
                // order.
                return NamedObjectComparator.compareNames(o1.getName(), o2.getName());
            }
        });
        return result;
    }
}
