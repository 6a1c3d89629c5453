package com.syratec.nice;

import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.inf.interfaces.UserValue;

import java.util.EnumSet;

/**
 * Checks of NICE settings made before a user or user profile is saved.
 */
public final class NiceValidations {

    private NiceValidations() {
    }

    /**
     * A user whose screen is recorded (by the user's own features, or by those of the user's
     * profile) must have an OS login.
     */
    public static void checkOsLogin(UserValue user, ObjectStorage<UserProfileFullValue> userProfiles)
            throws NiceScreenWrongConfigException {
        EnumSet<NiceFeature> features = user.getNiceFeatures();
        // When the user has a profile, the profile's features replace the user's own, even if the
        // profile's are null.
        if (user.getUserProfileKey() != null && user.getUserProfileKey().getId() != null) {
            UserProfileFullValue profile = userProfiles.findById(user.getUserProfileKey().getId());
            // A profile key whose profile is not found leaves the user's own features in force.
            if (profile != null) {
                features = profile.getNiceFeatures();
            }
        }
        if (isScreenRecorded(features) && isBlank(user.getOsLogin())) {
            throw new NiceScreenWrongConfigException("User " + user.getName()
                    + " has NICE screen recording, but no OS login");
        }
    }

    /**
     * When a user profile records screens, every user of the profile must have an OS login.
     */
    public static void checkOsLogin(UserProfileFullValue userProfile, ObjectStorage<UserValue> users)
            throws NiceScreenWrongConfigException {
        if (!isScreenRecorded(userProfile.getNiceFeatures())) {
            return;
        }
        // Users not found are skipped. The first user without an OS login throws, so later users
        // are not reported.
        for (UserKeyValue key : userProfile.getUsers()) {
            UserValue user = users.findById(key.getId());
            if (user != null && isBlank(user.getOsLogin())) {
                throw new NiceScreenWrongConfigException("User profile " + userProfile.getName()
                        + " has NICE screen recording, but its user " + user.getName() + " has no OS login");
            }
        }
    }

    private static boolean isScreenRecorded(EnumSet<NiceFeature> features) {
        return features != null && features.contains(NiceFeature.SCREEN_RECORDED_NICE_AGENT);
    }

    /**
     * A login of only whitespace counts as missing.
     */
    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
