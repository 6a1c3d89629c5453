/*
 * Immutable, serializable value with one flag, whether enhanced call logging is on. Two instances
 * are equal exactly when their flags match, and the hash follows the flag, so equal instances hash
 * alike.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * Call logging settings agents receive: whether enhanced call logging is on.
 */
public class CallLoggingSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean enhancedCallLoggingEnabled;

    public CallLoggingSettings(boolean enhancedCallLoggingEnabled) {
        this.enhancedCallLoggingEnabled = enhancedCallLoggingEnabled;
    }

    public boolean isEnhancedCallLoggingEnabled() {
        return enhancedCallLoggingEnabled;
    }

    @Override
    public boolean equals(Object o) {
        // Compares by type and flag rather than identity, and a subclass instance also passes the
        // instanceof test.
        return this == o || (o instanceof CallLoggingSettings
                && enhancedCallLoggingEnabled == ((CallLoggingSettings) o).enhancedCallLoggingEnabled);
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(enhancedCallLoggingEnabled);
    }

    @Override
    public String toString() {
        return "{enhancedCallLoggingEnabled=" + enhancedCallLoggingEnabled + '}';
    }
}
