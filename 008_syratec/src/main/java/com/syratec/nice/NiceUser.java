package com.syratec.nice;

import com.syratec.inf.interfaces.RoleValue;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Something NICE features are set on: a user or a user profile.
 */
public interface NiceUser {

    /**
     * features2flags and NiceValidations treat a null set as no features.
     */
    EnumSet<NiceFeature> getNiceFeatures();

    void setNiceFeatures(EnumSet<NiceFeature> features);

    /**
     * The roles of the user in the VCC.
     */
    Collection<RoleValue> getVccRoles();
}
