package com.syratec.features;

import java.util.Map;

public interface FeatureManager {
    /**
     * Defaults to off, so this stays disabled whenever the flag service is unreachable or has no
     * value.
     */
    Feature<Boolean> ALLOW_ACTIVE_SKILLS_UPDATE = new Feature<>("vcc.allow-active-skills-update.temp", false);

    /**
     * Evaluate the feature and the return the value for it based on the given context
     *
     * @param feature           feature to be evaluated
     * @param requestAttributes context passed inside for the implementation
     * @param <T>               return value type based on the feature
     * @return feature value or default feature value if the feature cannot be reached
     */
    <T> T getValue(Feature<T> feature, Map<String, String> requestAttributes);
}
