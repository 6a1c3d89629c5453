package com.syratec.cc.utils;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders texts (names) for display: ignoring case, with texts that differ only in case ordered by
 * their exact text, and null before any text.
 */
public class StringComparator implements Comparator<String>, Serializable {

    private static final long serialVersionUID = 1L;

    private static final StringComparator INSTANCE = new StringComparator();

    public static StringComparator comparator() {
        return INSTANCE;
    }

    @Override
    public int compare(String s1, String s2) {
        if (s1 == null || s2 == null) {
            // Null first: two nulls give 0, null against text gives -1.
            return s1 == null ? (s2 == null ? 0 : -1) : 1;
        }
        int result = s1.compareToIgnoreCase(s2);
        // Ties in case alone are broken by exact text, e.g. "B" before "b", so distinct texts
        // never compare equal.
        return result != 0 ? result : s1.compareTo(s2);
    }
}
