package com.syratec.nice;

import java.util.EnumSet;

/**
 * Something NICE features are set on: a user or a user profile.
 */
public interface NiceUser {

    EnumSet<NiceFeature> getNiceFeatures();

    void setNiceFeatures(EnumSet<NiceFeature> features);
}
