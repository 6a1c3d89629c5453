/*
 * Reads a typed value from a JVM system property: a subclass supplies the string parsing, and
 * get() falls back to the default when the property is absent, unparsable or outside the inclusive
 * range.
 */
package com.syratec.cc.campaign.impl.util;

import org.jboss.logging.Logger;

public abstract class SystemProperty<T extends Comparable<T>> {
    private final T minValue;
    private final T maxValue;
    private final T defaultValue;
    private final String name;
    private final Logger log = Logger.getLogger(SystemProperty.class);
    
    public SystemProperty(String name, T minValue, T maxValue, T defaultValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;
        this.name = name;
    }
    
    /**
     * Both bounds are inclusive and null fails; with min 1 and max 10, the values 1 and 10 pass
     * and 0 or 11 do not.
     */
    private boolean check(T value) {
        return value != null &&
               value.compareTo(minValue) >= 0 &&
               value.compareTo(maxValue) <= 0;
    }

    @Override
    public String toString() {
        return "{name=" + name +
                " limitations={ minValue=" + minValue +
                ", maxValue=" + maxValue +
                ", defaultValue=" + defaultValue +
                " }}";
    }

    protected abstract T parse(String value);
    
    /**
     * Reads the property afresh on each call, with no caching. Example with min 1, max 10, default
     * 5: "7" gives 7, "20" gives 5 after a warning, and "abc" gives 5.
     */
    public T get() {
        T result = defaultValue;
        try {
            T value = parse(System.getProperty(name));
            log.info("Got value(" + value + ") for param " + name);
            if (value != null) {
                result = value;
                if (!check(result)) {
                    log.warn("The value is not in the range " + this);
                    result = defaultValue;
                }
            }
        } catch (Throwable th) {
            // Any Throwable from reading or parsing is swallowed and logged only at debug level,
            // so an absent property quietly yields the default.
            if (log.isDebugEnabled()) {
                log.debug("A value couldn't be obtained for param " + this + " because " + th);
            }
        }
        log.info("The value (" + result + ") is used for param " + this);
        return result;
    }
    
    public static class IntegerSystemProperty extends SystemProperty<Integer> {
        public IntegerSystemProperty(String name, Integer minValue, Integer maxValue, Integer defaultValue) {
            super(name, minValue, maxValue, defaultValue);
        }

        @Override
        protected Integer parse(String s) {
            // Integer.parseInt throws NumberFormatException on null or non-numeric text, which
            // get() turns into the default.
            return Integer.parseInt(s);
        }
    }
}
