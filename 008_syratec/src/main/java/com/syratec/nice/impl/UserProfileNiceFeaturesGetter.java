/*
 * Supplies the NICE feature sets of a user profile or a user by id, with lookup failures raised as
 * unchecked exceptions.
 */
package com.syratec.nice.impl;

import com.syratec.nice.NiceFeature;

import java.util.EnumSet;

public interface UserProfileNiceFeaturesGetter {

    public abstract EnumSet<NiceFeature> getUserProfileNiceFeatures(Long userProfileId) 
        throws RuntimeException;


    public abstract EnumSet<NiceFeature> getUserNiceFeatures(Long userId) 
        throws RuntimeException;
}
