/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.libraries.base.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration properties of a report (key to text value).
 */
public class ModifiableConfiguration {

    private final Map<String, String> properties = new HashMap<>();

    public void setConfigProperty(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    public String getConfigProperty(String key) {
        return properties.get(key);
    }
}
