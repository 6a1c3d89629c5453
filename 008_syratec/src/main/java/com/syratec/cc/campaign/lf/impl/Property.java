/*
 * Reads one named, typed setting from an ordered list of string sources. Each source's raw value
 * is converted and validated, and the first valid value is returned. The default is used when none
 * passes, including when the list is empty.
 */
package com.syratec.cc.campaign.lf.impl;

import java.util.List;
import java.util.function.Function;

public abstract class Property<T> {

    private final String propertyName;
    private final T defaultValue;
    
    Property(String propertyName, T defaultValue) {
        this.defaultValue = defaultValue;
        this.propertyName = propertyName;
    }
    
    /**
     * Receives whatever the source returned, null included.
     */
    protected abstract T convert(String rawValue);
    
    public T readValue(List<? extends Function<String, String>> propertySources) {
        for (Function<String, String> propertySource : propertySources) {
            final String strValue = propertySource.apply(propertyName);
            final T value = convert(strValue);
            if (validate(value)) {
                return value;
            }
        }
        
        return defaultValue;
    }

    protected abstract boolean validate(T value);
}
