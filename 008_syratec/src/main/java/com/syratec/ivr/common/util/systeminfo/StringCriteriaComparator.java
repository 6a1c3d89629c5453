package com.syratec.ivr.common.util.systeminfo;

import java.util.Comparator;

/**
 * Orders texts, with or without regard to case; a missing text comes first.
 */
public class StringCriteriaComparator implements Comparator<String> {

    private final boolean ignoreCase;

    public StringCriteriaComparator(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    @Override
    public int compare(String left, String right) {
        if (left == null || right == null) {
            // A missing text comes before any text, and two missing texts are equal.
            return left == null ? (right == null ? 0 : -1) : 1;
        }
        // When case counts, texts are ordered by UTF-16 code units, so "B" comes before "a".
        return ignoreCase ? left.compareToIgnoreCase(right) : left.compareTo(right);
    }
}
