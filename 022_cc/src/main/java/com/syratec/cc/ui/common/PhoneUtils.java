package com.syratec.cc.ui.common;

import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The desktop's phone settings of the signed-in user: the prefixes of the domain's phone
 * numbers (by length), set once the user's personal info is read.
 */
public final class PhoneUtils {

    private static final PhoneUtils INSTANCE = new PhoneUtils();

    /**
     * Volatile, so a map set on one thread is seen on the others. The map is swapped whole and
     * never changed in place.
     */
    private volatile SortedMap<Integer, String> prefixMap = Collections.emptySortedMap();

    private PhoneUtils() {
    }

    public static PhoneUtils getInstance() {
        return INSTANCE;
    }

    /** Keeps a copy of the prefix map (null for none). */
    public void init(TreeMap<Integer, String> phonePrefixMap) {
        // The copy keeps later changes to the caller's map out of it.
        prefixMap = phonePrefixMap == null ? Collections.<Integer, String>emptySortedMap()
                : Collections.unmodifiableSortedMap(new TreeMap<Integer, String>(phonePrefixMap));
    }

    public SortedMap<Integer, String> getPrefixMap() {
        return prefixMap;
    }
}
