package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders named objects by name, ignoring case; objects without a name come first.
 *
 * @param <T> type of the key of the objects
 */
public final class NamedObjectComparator<T> implements Comparator<NamedIdObject<T>>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stateless, so one shared instance serves every key type; the unchecked cast in getInstance
     * cannot fail at run time.
     */
    @SuppressWarnings("rawtypes")
    private static final NamedObjectComparator INSTANCE = new NamedObjectComparator();

    private NamedObjectComparator() {
    }

    @SuppressWarnings("unchecked")
    public static <T> NamedObjectComparator<T> getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(NamedIdObject<T> o1, NamedIdObject<T> o2) {
        // Null objects themselves throw NullPointerException; only null names are handled.
        return compareNames(o1.getName(), o2.getName());
    }

    /**
     * Package-private so NamedObjectUtils uses the same null-first, case-ignoring order.
     */
    static int compareNames(String n1, String n2) {
        if (n1 == null) {
            return n2 == null ? 0 : -1;
        }
        if (n2 == null) {
            return 1;
        }
        // E.g. "alpha" comes before "Beta"; "abc" and "ABC" compare equal.
        return String.CASE_INSENSITIVE_ORDER.compare(n1, n2);
    }
}
