package com.syratec.util;

/**
 * Marks a {@link KeyExtractor} whose key may be shared by several values.
 */
public interface NonUniqueKey {
}
