/*
 * Serves the same feature lookups from an in-memory objects cache. A missing profile or user
 * raises a RuntimeException instead of returning null, so callers never receive null from either
 * method.
 */
package com.syratec.nice.impl;

import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.cc.spi.CCObjectsCacheManager;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.nice.NiceFeature;

import java.util.EnumSet;

public final class UserProfileObjectsCacheNiceFeaturesGetter implements UserProfileNiceFeaturesGetter {
    private final CCObjectsCacheManager cache;

    public UserProfileObjectsCacheNiceFeaturesGetter(CCObjectsCacheManager cache) {
        this.cache = cache;
    }


    @Override
    public EnumSet<NiceFeature> getUserProfileNiceFeatures(Long userProfileId) {
        // The cache is fetched through getCache() on each call, so every lookup reads whichever
        // cache that call returns at that moment.
        UserProfileFullValue profile = cache.getCache().getUserProfiles().findById(userProfileId);
        if (profile != null)
            return profile.getNiceFeatures();
        throw new RuntimeException("Could not find user profile " + userProfileId);
    }


    @Override
    public EnumSet<NiceFeature> getUserNiceFeatures(Long userId) 
    throws RuntimeException {        
        UserValue user = cache.getCache().getUsers().findById(userId);
        if (user != null)
            return user.getNiceFeatures();
        throw new RuntimeException("Could not find user " + userId);
    }
}
