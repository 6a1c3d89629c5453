package com.syratec.cc.conf.interfaces;

import com.syratec.util.StrUtils;
import com.google.common.base.MoreObjects;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Defines the functional that can be configured by a config property named after {@link #propertyName}.
 * A per-domain property name is built by prefixing the property name with the domain id:
 * {@code <domainId>.<propertyName>}.
 */
public enum GlobalVccFeature {
    IVR_OPTIMIZATION_ENABLED("ivr_optimization_enabled", true) {
        @Override
        public Config parseConfigValue(String configValue) {
            return parseBooleanConfig(configValue);
        }
    },
    CRM_CACHING("crm_caching", true) {
        @Override
        public Config parseConfigValue(String configValue) {
            return parseBooleanConfig(configValue);
        }
    },
    ASYNC_HTTP_QUERY("async_http_query", false) {
        @Override
        public Config parseConfigValue(String configValue) {
            return parseBooleanConfig(configValue);
        }
    },
    MAX_NUMBER_OF_ASYNC_HTTP_QUERY_FEATURES("max_number_of_async_http_query_features", 3) {
        @Override
        public Config parseConfigValue(String configValue) {
            // We will use the following logic when parsing the configuration value:
            // 1. If no value or an incorrect value (not an int) is provided, use the default value 3
            // 2. negative values and 0: are considered to be 0
            // 3. values above the maximum are considered to be the maximum
            int minAllowedValue = 0;
            // For example "40" gives 25, "-2" gives 0, and "abc" or null gives the default 3.
            int maxAllowedValue = 25;
            return parseIntegerConfig(configValue, minAllowedValue, maxAllowedValue);
        }

        @Override
        public boolean isSupportedPerDomain() {
            return false;
        }
    };

    /**
     * Name of the config property that defines the feature
     */
    private final String propertyName;
    /**
     * Default feature value in the env config parameter format (string)
     */
    private final String defaultValue;

    /**
     * Default feature config in the parsed format
     */
    private final Config defaultConfig;

    GlobalVccFeature(String propertyName, String defaultValue, Config defaultConfig) {
        this.propertyName = propertyName;
        this.defaultValue = defaultValue;
        this.defaultConfig = defaultConfig;
    }

    GlobalVccFeature(String propertyName, boolean isEnabled) {
        this(propertyName, String.valueOf(isEnabled), Config.enabled(isEnabled));
    }

    GlobalVccFeature(String propertyName, int defaultValue) {
        this(propertyName, String.valueOf(defaultValue), IntegerConfig.ofValue(defaultValue));
    }

    /**
     * Each constant turns the raw string property into a Config; a null value falls back to the
     * default.
     */
    public abstract Config parseConfigValue(String configValue);

    /**
     * @return true if the feature can be configured per domain, false otherwise.
     */
    public boolean isSupportedPerDomain() {
        // Any id works because the prefix only adds text, so the result depends on propertyName
        // alone.
        long doNotCareDomainId = 0;
        String perDomainPropertyName = getPerDomainPropertyName(doNotCareDomainId);
        return !StrUtils.isBlank(perDomainPropertyName);
    }

    /**
     * @param domainId target domain
     * @return property name that can be used to configure feature for the target domain
     */
    public String getPerDomainPropertyName(long domainId) {
        return prefixPerDomainProperty(domainId, propertyName);
    }

    private static String prefixPerDomainProperty(long domainId, String propertyName) {
        // For domain 42 and "crm_caching" this gives "42.crm_caching".
        return domainId + "." + propertyName;
    }

    Config parseBooleanConfig(String configValue) {
        boolean isEnabled = Boolean.parseBoolean(
                MoreObjects.firstNonNull(configValue, defaultValue));
        return Config.enabled(isEnabled);
    }

    IntegerConfig parseIntegerConfig(String configValue, int minAllowedValue, int maxAllowedValue) {
        // An unparsable or null value falls back to the default, then the result is clamped to the
        // min and max.
        int value = Math.min(NumberUtils.toInt(configValue, Integer.parseInt(defaultValue)), maxAllowedValue);
        return IntegerConfig.ofValue(Math.max(value, minAllowedValue));
    }

    public interface Config {
        boolean isEnabled();

        static Config enabled(boolean value) {
            return () -> value;
        }
    }

    public interface IntegerConfig extends Config {
        /**
         * An integer config always reports itself enabled, even for a value of 0.
         */
        static IntegerConfig ofValue(int value) {
            return new IntegerConfig() {
                public int getValue() {
                    return value;
                }

                public boolean isEnabled() {
                    return true;
                }
            };
        }

        int getValue();
    }

    public String toString() {
        return "GlobalVccFeature(propertyName=" + this.getPropertyName() + ", defaultValue=" + this.getDefaultValue() + ", defaultConfig=" + this.getDefaultConfig() + ")";
    }

    public String getPropertyName() {
        return this.propertyName;
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }

    public Config getDefaultConfig() {
        return this.defaultConfig;
    }
}
