package com.syratec.cc.conf.interfaces;

/**
 * Provides access to the certain type of the feature by {@code feature} {@code id}.
 * Implementation can contain {@literal smart} logic to return different values for the same {@code feature} {@code id}.
 *
 * @param <Feature> Type of the unique feature identifier
 * @param <Value> Type of the feature value
 */
public interface FeatureStore<Feature, Value> {
    /**
     * The same feature may yield different values on different calls.
     */
    Value getFeature(Feature feature);
}
