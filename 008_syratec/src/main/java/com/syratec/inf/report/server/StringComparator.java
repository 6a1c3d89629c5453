package com.syratec.inf.report.server;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders texts by their length, so that the maximum of a collection is its longest text: the one
 * that sets the width of a report column. Texts of equal length are equal.
 */
class StringComparator implements Comparator<String>, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public int compare(String s1, String s2) {
        // Length counts chars, not rendered width. A TreeSet using this comparator keeps only one
        // text of each length.
        return Integer.compare(s1.length(), s2.length());
    }
}
