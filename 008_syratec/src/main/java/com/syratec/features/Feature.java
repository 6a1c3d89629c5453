package com.syratec.features;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

/**
 * the object with the feature name and feature default value
 * Value type limited by FeatureManager implementation
 *
 * @param <T> value type for the feature
 */
@Data
@AllArgsConstructor
public class Feature<T> {
    /**
     * Lombok rejects a null name or default value at construction, so every feature carries a
     * usable fallback.
     */
    @NonNull String featureName;
    @NonNull T defaultValue;
}
