/*
 * Ranks all elements equal, so a stable sort such as List.sort keeps input order; any two
 * instances count as equal whatever their type argument.
 */
package com.syratec.cc.acd.impl;

import java.util.Comparator;

/**
 * Basic comparator - always returns 0
 */
public class ComparatorEmpty<T> implements Comparator<T> {
    public int compare(T lhs, T rhs) {
        return 0;
    }

    public boolean equals(Object that) {
        return this == that || (null != that && that instanceof ComparatorEmpty);
    }

    public int hashCode() {
        return getClass().hashCode();
    }
}
