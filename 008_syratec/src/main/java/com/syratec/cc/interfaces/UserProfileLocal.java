/*
 * Local view of a user profile entity keyed by a Long id, exposing its NICE features and its key
 * and full value forms, the full form also replaceable.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;
import com.syratec.nice.NiceFeature;

import java.util.EnumSet;

public interface UserProfileLocal extends EntityLocal<Long> {

    EnumSet<NiceFeature> getNiceFeatures();

    UserProfileKeyValue getUserProfileKeyValue();

    UserProfileFullValue getUserProfileFullValue();

    void setUserProfileFullValue(final UserProfileFullValue userProfileFullValue);
}
