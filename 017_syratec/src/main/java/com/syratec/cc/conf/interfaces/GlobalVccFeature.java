/*
 * Enumerates configurable features, each with a property name, a default kept both as text and as
 * a parsed Config, and its own parser that turns a raw property string into a Config. Boolean
 * features fall back to the default text only when the input is null. Integer features fall back
 * when the input is unparsable and are then clamped to a range. The per-domain property name is
 * the domain id, a dot and the global name; unless a constant overrides it, a feature counts as
 * supported per domain because that name is never blank.
 */
package com.syratec.cc.conf.interfaces;

import com.syratec.util.StrUtils;
import com.google.common.base.MoreObjects;

import lombok.Getter;
import lombok.ToString;

import org.apache.commons.lang.math.NumberUtils;

/**
 * There is no true distinction between global and domain-level features, because
 * individual domains, if configured, can override global features.
 * However, some features are not supported at domain-level at all
 */
@ToString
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
            // Null or non-numeric input falls back to the default 3; for example "40" clamps to 25
            // and "-2" clamps to 0.
            return parseIntegerConfig(configValue, 0, 25);
        }

        @Override
        public boolean isSupportedPerDomain() {
            return false;
        }
    },
    CM_CAMPAIGN_TO_AGENT_TRANSITION("cm_campaign_to_agent_transition", true) {
        @Override
        public Config parseConfigValue(String configValue) {
            return parseBooleanConfig(configValue);
        }

        @Override
        public boolean isSupportedPerDomain() {
            return true;
        }
    };

    /**
     * The property name of this feature.
     * Should match the name of the enum value but in lower case.
     */
    @Getter
    private final String propertyName;
    @Getter
    private final String defaultValue;
    @Getter
    private final Config defaultConfig;

    GlobalVccFeature(String propertyName, String defaultValue, Config defaultConfig) {
        this.propertyName = propertyName;
        this.defaultValue = defaultValue;
        this.defaultConfig = defaultConfig;
    }

    /**
     * The flag is kept both as "true"/"false" text, which the parser falls back to on null input,
     * and as a fixed Config.
     */
    GlobalVccFeature(String propertyName, boolean isEnabled) {
        this(propertyName, String.valueOf(isEnabled), Config.enabled(isEnabled));
    }

    /**
     * An integer default becomes an IntegerConfig that always reports itself enabled.
     */
    GlobalVccFeature(String propertyName, int defaultValue) {
        this(propertyName, String.valueOf(defaultValue), IntegerConfig.ofValue(defaultValue));
    }

    public abstract Config parseConfigValue(String configValue);

    public boolean isSupportedPerDomain() {
        // The domain id only forms a prefix; with any id the resulting name contains a dot, so it
        // is never blank.
        long doNotCareDomainId = 0L;
        String perDomainPropertyName = getPerDomainPropertyName(doNotCareDomainId);
        return !StrUtils.isBlank(perDomainPropertyName);
    }

    public String getPerDomainPropertyName(long domainId) {
        return prefixPerDomainProperty(domainId, propertyName);
    }

    /**
     * For example, domain 42 with crm_caching gives "42.crm_caching".
     */
    private static String prefixPerDomainProperty(long domainId, String propertyName) {
        return domainId + "." + propertyName;
    }

    Config parseBooleanConfig(String configValue) {
        // Only null input uses the default text; any other string except a case-insensitive
        // "true", including an empty one, yields disabled even when the default is true.
        boolean isEnabled = Boolean.parseBoolean(MoreObjects.firstNonNull(configValue, defaultValue));
        return Config.enabled(isEnabled);
    }

    IntegerConfig parseIntegerConfig(String configValue, int minAllowedValue, int maxAllowedValue) {
        // Parses first, then applies the upper bound and then the lower one; the default text is
        // parsed on every call, so it must hold an integer.
        int value = Math.min(NumberUtils.toInt(configValue, Integer.parseInt(defaultValue)), maxAllowedValue);
        return IntegerConfig.ofValue(Math.max(value, minAllowedValue));
    }

    public interface Config {
        boolean isEnabled();

        /**
         * The returned Config is a lambda whose isEnabled returns the captured flag.
         */
        static Config enabled(boolean value) {
            return () -> value;
        }
    }

    public interface IntegerConfig extends Config {
        static IntegerConfig ofValue(int value) {
            // getValue returns the captured integer and isEnabled is fixed at true, so numeric
            // features never read as disabled.
            return new IntegerConfig() {
                @Override
                public int getValue() {
                    return value;
                }

                @Override
                public boolean isEnabled() {
                    return true;
                }
            };
        }

        int getValue();
    }
}
