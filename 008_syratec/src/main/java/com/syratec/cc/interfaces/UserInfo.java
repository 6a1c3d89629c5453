package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.SccUserConfigValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * What an agent's session needs to know about its user: the user's flags (permissions), SCC
 * settings, locale and forced logging, and the settings of the user's profile if the user has one.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The settings a user profile imposes on its users.
     */
    public static class UserProfile implements Serializable {

        private static final long serialVersionUID = 1L;

        private final Collection<FieldViewFullValue> fieldViews;
        private final boolean useFieldViews;
        private final boolean canSeeOtherSessions;
        private final boolean canPerformCrmLookup;
        private final String crmCriteria;
        private final boolean[] flags;
        private final Long forceLoggingUntil;

        public UserProfile(Collection<FieldViewFullValue> fieldViews, boolean useFieldViews,
                           boolean canSeeOtherSessions, boolean canPerformCrmLookup, String crmCriteria, boolean[] flags,
                           Long forceLoggingUntil) {
            // The field views are copied, so later changes to the caller's collection do not reach
            // the profile. A null collection gives an empty list.
            this.fieldViews = fieldViews != null ? new ArrayList<>(fieldViews) : new ArrayList<>();
            this.useFieldViews = useFieldViews;
            this.canSeeOtherSessions = canSeeOtherSessions;
            this.canPerformCrmLookup = canPerformCrmLookup;
            this.crmCriteria = crmCriteria;
            // The flags array is stored and later returned as given. A change made through the
            // caller's array or through getFlags shows in both.
            this.flags = flags;
            this.forceLoggingUntil = forceLoggingUntil;
        }

        public Collection<FieldViewFullValue> getFieldViews() {
            // This is a read-only view of the copied list, so readers cannot add or remove field
            // views.
            return Collections.unmodifiableCollection(fieldViews);
        }

        public boolean getUseFieldViews() {
            return useFieldViews;
        }

        public boolean getCanSeeOtherSessions() {
            return canSeeOtherSessions;
        }

        public boolean getCanPerformCrmLookup() {
            return canPerformCrmLookup;
        }

        /**
         * The profile's CRM lookup criteria (XML).
         */
        public String getCrmCriteria() {
            return crmCriteria;
        }

        public boolean[] getFlags() {
            return flags;
        }

        public Long getForceLoggingUntil() {
            return forceLoggingUntil;
        }
    }

    private final boolean[] flags;
    private final SccUserConfigValue sccConfig;
    private final UserProfile userProfile;
    private final Long localeId;
    private final Long forceLoggingUntil;

    /**
     * @param userProfile the settings of the user's profile, or null when the user has none
     */
    public UserInfo(boolean[] flags, SccUserConfigValue sccConfig, UserProfile userProfile, Long localeId,
                    Long forceLoggingUntil) {
        // Nothing is copied here. The flags array, the SCC settings and the profile are the
        // caller's own objects.
        this.flags = flags;
        this.sccConfig = sccConfig;
        this.userProfile = userProfile;
        this.localeId = localeId;
        this.forceLoggingUntil = forceLoggingUntil;
    }

    public boolean[] getFlags() {
        return flags;
    }

    public SccUserConfigValue getSccConfig() {
        return sccConfig;
    }

    /**
     * @return the settings of the user's profile, or null when the user has none
     */
    public UserProfile getUserProfile() {
        return userProfile;
    }

    public Long getLocaleId() {
        return localeId;
    }

    public Long getForceLoggingUntil() {
        return forceLoggingUntil;
    }
}
