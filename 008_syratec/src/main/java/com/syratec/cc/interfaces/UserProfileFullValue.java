/*
 * Holds a fully loaded user profile on top of the id, name and flags kept by UserProfileValue.
 * Description, CRM criteria and the three permission booleans come only through the constructor
 * and have no setters. Later-loaded settings (NICE features, Verint packages, forced logging,
 * locale, time zone) have setters. The four related collections are created with the object and
 * are reached only through their getters. Callers fill and edit these collections in place, and
 * the profile hands out those same instances for as long as it lives.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.inf.interfaces.UserTimeZone;
import com.syratec.nice.NiceFeature;
import com.syratec.util.DiffCollection;

import java.util.EnumSet;
import java.util.Map;

/**
 * A user profile with everything in it: the settings it imposes on its users, its NICE features,
 * Verint packages, time zone and locale, and its users, skills (user groups), field views and
 * roles. The collections record their changes since they were loaded, so a save applies just
 * those.
 */
public class UserProfileFullValue extends UserProfileValue {

    private static final long serialVersionUID = 1L;

    private String description;
    private String crmCriteria;
    private boolean canSeeOtherSessions;
    private boolean canPerformCRMLookup;
    private boolean useFieldViews;
    /**
     * Never null: it starts empty, and setNiceFeatures turns a null argument into an empty set.
     */
    private EnumSet<NiceFeature> niceFeatures = EnumSet.noneOf(NiceFeature.class);
    /**
     * Stays null until setVerintPackages is called, so readers must tell "not loaded" apart from
     * an empty map.
     */
    private Map<Integer, Boolean> verintPackages;
    private Long forceLoggingUntil;
    private String loggingTimeZoneString;
    private Long localeId;
    private UserTimeZone userTimeZone;

    /**
     * Final with no setter, so each of the four collections is one instance for the life of the
     * profile; a loader adds to it through the getter rather than replacing it.
     */
    private final DiffCollection<UserKeyValue> users = new DiffCollection<>();
    private final DiffCollection<UserGroupKeyValue> userGroups = new DiffCollection<>();
    private final DiffCollection<FieldViewFullValue> fieldViews = new DiffCollection<>();
    private final DiffCollection<RoleValue> roles = new DiffCollection<>();

    /**
     * No-argument form: the strings, ids and time values stay null, the three permissions false,
     * and the NICE features empty.
     */
    public UserProfileFullValue() {
    }

    public UserProfileFullValue(Long id, String name, boolean[] flags, String description, String crmCriteria,
                                boolean canSeeOtherSessions, boolean canPerformCRMLookup, boolean useFieldViews) {
        // Id, name and flags are kept by UserProfileValue.
        super(id, name, flags);
        this.description = description;
        this.crmCriteria = crmCriteria;
        this.canSeeOtherSessions = canSeeOtherSessions;
        this.canPerformCRMLookup = canPerformCRMLookup;
        this.useFieldViews = useFieldViews;
    }

    public String getDescription() {
        return description;
    }

    public String getCrmCriteria() {
        return crmCriteria;
    }

    public boolean getCanSeeOtherSessions() {
        return canSeeOtherSessions;
    }

    public boolean getCanPerformCRMLookup() {
        return canPerformCRMLookup;
    }

    public boolean getUseFieldViews() {
        return useFieldViews;
    }

    /**
     * Returns the profile's own set, so changes made through it change the profile.
     */
    public EnumSet<NiceFeature> getNiceFeatures() {
        return niceFeatures;
    }

    public void setNiceFeatures(EnumSet<NiceFeature> niceFeatures) {
        // The copy keeps later changes to the caller's set out of the profile. Because the
        // parameter is an EnumSet, the copyOf(EnumSet) overload is used, which also accepts an
        // empty set; the Collection overload would throw on an empty non-EnumSet.
        this.niceFeatures = niceFeatures != null ? EnumSet.copyOf(niceFeatures) : EnumSet.noneOf(NiceFeature.class);
    }

    /**
     * Verint packages of the profile by package id, or null when they were not loaded.
     */
    public Map<Integer, Boolean> getVerintPackages() {
        return verintPackages;
    }

    public void setVerintPackages(Map<Integer, Boolean> verintPackages) {
        // Stores the map as given, without a copy, so the caller and the profile share it.
        this.verintPackages = verintPackages;
    }

    /**
     * End of the forced logging of the profile's users (ms), or null when it is not forced.
     */
    public Long getForceLoggingUntil() {
        return forceLoggingUntil;
    }

    public void setForceLoggingUntil(Long forceLoggingUntil) {
        this.forceLoggingUntil = forceLoggingUntil;
    }

    public String getLoggingTimeZoneString() {
        return loggingTimeZoneString;
    }

    public void setLoggingTimeZoneString(String loggingTimeZoneString) {
        this.loggingTimeZoneString = loggingTimeZoneString;
    }

    public Long getLocaleId() {
        return localeId;
    }

    public void setLocaleId(Long localeId) {
        this.localeId = localeId;
    }

    public UserTimeZone getUserTimeZone() {
        return userTimeZone;
    }

    public void setUserTimeZone(UserTimeZone userTimeZone) {
        this.userTimeZone = userTimeZone;
    }

    public DiffCollection<UserKeyValue> getUsers() {
        return users;
    }

    public DiffCollection<UserGroupKeyValue> getUserGroups() {
        return userGroups;
    }

    public DiffCollection<FieldViewFullValue> getFieldViews() {
        return fieldViews;
    }

    public DiffCollection<RoleValue> getRoles() {
        return roles;
    }

    @Override
    public String toString() {
        // Prints only id, name and the size of the users collection; the other settings and
        // collections are left out.
        return "UserProfileFullValue[id=" + getId() + ", name=" + getName() + ", users=" + users.size() + "]";
    }
}
