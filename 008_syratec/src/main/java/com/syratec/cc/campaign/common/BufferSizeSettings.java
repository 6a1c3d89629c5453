/*
 * Holds a minimum buffer size and a default buffer size as a mutable bean with value equality,
 * next to property-key constants and fallback sizes. The constructors and setters store any int as
 * given, with no check between the two values.
 */
package com.syratec.cc.campaign.common;

import java.util.Objects;

public class BufferSizeSettings {

    public static final String MINIMUM_BUFFER_SIZE_PROPERTY_DOMAIN = "com.syratec.campaign.nlm.minimumBufferSize.domain.";
    public static final String MINIMUM_BUFFER_SIZE_PROPERTY_GLOBAL = "com.syratec.campaign.nlm.minimumBufferSize.global";
    public static final String DEFAULT_BUFFER_SIZE_PROPERTY_DOMAIN = "com.syratec.campaign.nlm.defaultBufferSize.domain.";
    public static final String DEFAULT_BUFFER_SIZE_PROPERTY_GLOBAL = "com.syratec.campaign.nlm.defaultBufferSize.global";
    public static final int DEFAULT_BUFFER_SIZE = 500;
    /**
     * Integer division of the default size: 500 / 5 gives a fallback minimum of 100.
     */
    public static final int DEFAULT_MINIMUM_BUFFER_SIZE = DEFAULT_BUFFER_SIZE / 5;

    private int defaultMinimumBufferSize;
    private int defaultBufferSize;

    /**
     * Both fields stay at 0 until the setters are called.
     */
    public BufferSizeSettings() {
    }

    public BufferSizeSettings(final int defaultMinimumBufferSize, final int defaultBufferSize) {
        this.defaultMinimumBufferSize = defaultMinimumBufferSize;
        this.defaultBufferSize = defaultBufferSize;
    }

    public int getDefaultMinimumBufferSize() {
        return defaultMinimumBufferSize;
    }

    public void setDefaultMinimumBufferSize(final int defaultMinimumBufferSize) {
        this.defaultMinimumBufferSize = defaultMinimumBufferSize;
    }

    public int getDefaultBufferSize() {
        return defaultBufferSize;
    }

    public void setDefaultBufferSize(final int defaultBufferSize) {
        this.defaultBufferSize = defaultBufferSize;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass() means an instance of a subclass never equals a plain
        // BufferSizeSettings.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final BufferSizeSettings that = (BufferSizeSettings) o;
        return defaultMinimumBufferSize == that.defaultMinimumBufferSize
                && defaultBufferSize == that.defaultBufferSize;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects get equal hashes. A
        // setter call changes the hash, which matters while an instance sits in a hash-based
        // collection.
        return Objects.hash(defaultMinimumBufferSize, defaultBufferSize);
    }

    @Override
    public String toString() {
        return "BufferSizeSettings{"
                + "defaultMinimumBufferSize=" + defaultMinimumBufferSize
                + ", defaultBufferSize=" + defaultBufferSize
                + '}';
    }
}
