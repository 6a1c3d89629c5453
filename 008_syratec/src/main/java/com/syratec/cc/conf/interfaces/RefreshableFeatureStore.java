package com.syratec.cc.conf.interfaces;

/**
 * Extension of the {@link FeatureStore} that provides a mechanism to force-reload feature value.
 */
public interface RefreshableFeatureStore<Feature, Value> extends FeatureStore<Feature, Value> {
    /**
     * Forces the stored value for this feature to be reloaded.
     */
    void refreshFeature(Feature feature);
}
