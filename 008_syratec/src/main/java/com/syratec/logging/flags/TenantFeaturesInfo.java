package com.syratec.logging.flags;

import com.syratec.inf.acct.interfaces.TenantFeature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tenant features of a partition as flags of its audit log: one per TenantFeature, its id
 * the feature's id, its name the feature's search name.
 */
public final class TenantFeaturesInfo {

    /**
     * Unmodifiable, so callers cannot add or drop features.
     */
    public static final List<FlagInfoEx> FEATURES = createFeatures();

    private TenantFeaturesInfo() {
    }

    private static List<FlagInfoEx> createFeatures() {
        List<FlagInfoEx> result = new ArrayList<FlagInfoEx>();
        for (TenantFeature feature : TenantFeature.values()) {
            // Entries follow the declaration order of TenantFeature; the id is narrowed to int.
            result.add(new FlagInfoEx((int) feature.getId(), feature.getUiName(), feature.getSearchName()));
        }
        return Collections.unmodifiableList(result);
    }
}
