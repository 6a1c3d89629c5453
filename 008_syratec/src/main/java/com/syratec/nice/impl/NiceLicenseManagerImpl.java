/*
 * Tracks a configured limit and a used count for each license kind, and vets changes to users and
 * profiles against them. Each check method builds a per-license delta (+1 for each newly licensed
 * feature, -1 for each dropped one) by comparing old and new feature sets. It tests only the
 * licenses that the relevant state requires against the remaining capacity, then returns the full
 * delta. The caller applies that delta later through updateLicensesAfterSaving, so checking and
 * updating are separate calls. Feature sets come from the injected getter, and when both maps are
 * locked together, limits is always locked before used.
 */
package com.syratec.nice.impl;

import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.nice.NiceFeature;
import com.syratec.nice.NiceLicense;
import com.syratec.nice.NiceLicenseException;
import com.syratec.nice.NiceLicenseManager;
import com.google.common.collect.Maps;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Synchronization: the "used" and "limits" maps are guarded by synchronizing on the maps themselves. */
public final class NiceLicenseManagerImpl implements NiceLicenseManager {
    protected static final Logger log = LoggerFactory.getLogger(NiceLicenseManagerImpl.class);

    /** Protected by synchronization. */
    private final EnumMap<NiceLicense, Integer> limits = new EnumMap<NiceLicense, Integer>(NiceLicense.class);
    
    /** Protected by synchronization. */
    private final EnumMap<NiceLicense, Integer> used = new EnumMap<NiceLicense, Integer>(NiceLicense.class);
    
    /**
     * Supplies the feature sets of profiles and of listed users by id whenever a delta depends on
     * them.
     */
    private final UserProfileNiceFeaturesGetter userProfileGetter;
    
    public NiceLicenseManagerImpl(UserProfileNiceFeaturesGetter userProfileGetter) {
        super();
        this.userProfileGetter = userProfileGetter;
        
        // Both maps start at zero for every license, so until accountUpdated runs, any positive
        // delta fails: limit 0 minus used 0 minus delta 1 gives -1.
        synchronized (limits) {
            for (NiceLicense l : NiceLicense.values())
                limits.put(l, 0);
        }
        synchronized (used) {
            for (NiceLicense l : NiceLicense.values())
                used.put(l, 0);
        }
    }

    
    /**
     * Replaces the three configured limits, then lowers any limit above its predecessor's limit to
     * that value. Licenses other than these three keep their previous limit, and extentsId is only
     * logged.
     */
    @Override
    public void accountUpdated(Long extentsId, int niceNamedAgentLicenses, int niceScreenRecordingLicenses,
        int niceIexLicenses) {
        synchronized (limits) {
            limits.put(NiceLicense.USER, niceNamedAgentLicenses);
            limits.put(NiceLicense.SCREEN_RECORDED_AGENT, niceScreenRecordingLicenses);
            limits.put(NiceLicense.IEX_SCHEDULED_AGENT, niceIexLicenses);

            // EnumMap iterates in enum declaration order, so a predecessor lowered in this pass
            // caps its successor only if it is declared earlier. Example: a limit of 8 with a
            // predecessor limit of 5 is logged and set to 5.
            for (NiceLicense l : limits.keySet()) {
                if ((l.getPredecessor() != null)&&(limits.get(l) > limits.get(l.getPredecessor())))
                {
                    log.error("Number of {} licenses ({}) is greater then {} ({}), {} are limited to {}", 
                        new Object[]{l, limits.get(l), l.getPredecessor(), limits.get(l.getPredecessor()), l, l.getPredecessor()});
                    limits.put(l, limits.get(l.getPredecessor()));
                }
            }

        }
        log.debug("Updated NICE licenses {} for account extents id={}", limits, extentsId);
    }


    /**
     * Unboxes the stored Integer; a null license finds no entry and so throws
     * NullPointerException.
     */
    @Override
    public int getTotalLicenses(NiceLicense license) {
        synchronized (limits) {
            return limits.get(license);
        }
    }

    @Override
    public int getUsedLicenses(NiceLicense license) {
        synchronized (used) {
            return used.get(license);
        }
    }
    
    
    /** This function increases number of used licenses for one user, ignoring any limits. */
    @Override
    public void initialLoadUser(UserValue userValue) {
        // Treating the prior state as an empty user without a profile makes the delta equal to
        // every license the user holds, whether those come from its profile or its own features.
        UserValue oldUserValue = createNiceDisabledUserValue();
        updateLicensesAfterSaving(countUserLicenseDelta(oldUserValue, userValue)); 
    }

    /**
     * Checks limits but changes nothing. The unfiltered delta is returned so the caller can apply
     * it with updateLicensesAfterSaving once the save succeeds.
     */
    @Override
    public EnumMap<NiceLicense, Integer> checkLicensesBeforeSavingUser(UserValue oldUserValue, UserValue newUserValue)
    throws NiceLicenseException {
        EnumMap<NiceLicense, Integer> licenseDelta = countUserLicenseDelta(oldUserValue, newUserValue);
        
        // Copied so that trimming keys for the check leaves the returned delta whole.
        EnumMap<NiceLicense, Integer> licensesForCheck = Maps.newEnumMap(licenseDelta);
        
        // Required licenses are those of the new user's own features plus its profile's features;
        // any license outside this set is left out of the check, even with a positive delta.
        EnumSet<NiceLicense> requiredLicenses = requiredLicenses(newUserValue.getNiceFeatures());

        if (newUserValue.getUserProfileKey() != null) {
            requiredLicenses.addAll(requiredLicenses(userProfileGetter.getUserProfileNiceFeatures(newUserValue.getUserProfileKey().getId())));
        }
        
        licensesForCheck.keySet().retainAll(requiredLicenses);
        
        if (!licensesForCheck.isEmpty())
            checkLimits(licensesForCheck);
        return licenseDelta;
    }


    @Override
    public EnumMap<NiceLicense, Integer> checkLicensesBeforeRemovingUser(UserValue oldUserValue) {
        // Comparing against an empty user without a profile makes the delta the negative of the
        // licenses the user held.
        UserValue newUserValue = createNiceDisabledUserValue();
        EnumMap<NiceLicense, Integer> licenseDelta = countUserLicenseDelta(oldUserValue, newUserValue);
        
        EnumMap<NiceLicense, Integer> licensesForCheck = Maps.newEnumMap(licenseDelta);
        
        // Required licenses are taken from the old state, since the new state needs none.
        EnumSet<NiceLicense> requiredLicenses = requiredLicenses(oldUserValue.getNiceFeatures());

        if (oldUserValue.getUserProfileKey() != null) {
            requiredLicenses.addAll(requiredLicenses(userProfileGetter.getUserProfileNiceFeatures(oldUserValue.getUserProfileKey().getId())));
        }
        
        licensesForCheck.keySet().retainAll(requiredLicenses);
        
        // A breach found here is only logged, and the delta is still returned, so removal goes
        // ahead and frees the licenses.
        try {
            if (!licensesForCheck.isEmpty())
                checkLimits(licensesForCheck);
        }
        catch (NiceLicenseException e) {
            log.error("Pay attention. There was license limit exceeding before user removing ", e); 
        }
        return licenseDelta;
    }
    
    
    /**
     * Maps each feature that needs a license to that license; an empty input gives an empty set,
     * and two features sharing a license add it once.
     */
    private EnumSet<NiceLicense> requiredLicenses(EnumSet <NiceFeature> niceFeatures) {
        EnumSet<NiceLicense> lisenses = EnumSet.noneOf(NiceLicense.class);
        for (NiceFeature f : niceFeatures)
            if (f.needsLicense())
                lisenses.add(f.getLicense());
        return lisenses;
    }
    
    
    /**
     * Builds the "nothing enabled" side used for initial load and removal. The null-profile check
     * guarantees that countUserLicenseDelta compares plain feature sets for this side.
     */
    private UserValue createNiceDisabledUserValue() {
        UserValue newUserValue = new UserValue();
        newUserValue.setNiceFeatures(EnumSet.noneOf(NiceFeature.class));
        if (newUserValue.getUserProfileKey() != null)
            throw new RuntimeException("Unexpected: new UserValue is created with non-null user profile.");
        return newUserValue;
    }
    
    /**
     * Counts each side by the features that govern it: a user with a profile by the profile's
     * features, one without a profile by its own. The four cases are profile dropped, profile
     * added, profile switched, and no profile on either side. When both sides keep the same
     * profile, the delta stays all zero, whatever the user's own features are.
     */
    private EnumMap<NiceLicense, Integer> countUserLicenseDelta(UserValue oldUserValue, UserValue newUserValue) {
        EnumMap<NiceLicense, Integer> delta = createZeroDelta();
        EnumSet<NiceFeature> oldProfileFeatures = null;
        EnumSet<NiceFeature> newProfileFeatures = null;
        
        // Profile features are fetched up front for every side that has a profile, even when the
        // chosen case does not use them.
        if (oldUserValue.getUserProfileKey() != null)
            oldProfileFeatures = userProfileGetter.getUserProfileNiceFeatures(oldUserValue.getUserProfileKey().getId());
        if (newUserValue.getUserProfileKey() != null)
            newProfileFeatures = userProfileGetter.getUserProfileNiceFeatures(newUserValue.getUserProfileKey().getId()); 
        
        if ((oldUserValue.getUserProfileKey() != null) && (newUserValue.getUserProfileKey() == null))
            delta =  countLicenseDelta(oldProfileFeatures, newUserValue.getNiceFeatures());
        else
            if ((oldUserValue.getUserProfileKey() == null) && (newUserValue.getUserProfileKey() != null))
                delta =  countLicenseDelta(oldUserValue.getNiceFeatures(), newProfileFeatures);
            else
                if ((oldUserValue.getUserProfileKey() == null) || !oldUserValue.getUserProfileKey().equals(newUserValue.getUserProfileKey()))
                    if ((oldUserValue.getUserProfileKey() != null) && !oldUserValue.getUserProfileKey().equals(newUserValue.getUserProfileKey()))
                        delta =  countLicenseDelta(oldProfileFeatures, newProfileFeatures);
                    else
                        delta =  countLicenseDelta(oldUserValue.getNiceFeatures(), newUserValue.getNiceFeatures());
            
        return delta;
    }
    
    
    /**
     * Only features that differ between the sets count. Example: old {A, B} and new {B, C}, with A
     * needing license X and C needing license Y, gives X=-1 and Y=+1; if A and C need the same
     * license, the net is 0. Both sets must be non-null for EnumSet.copyOf.
     */
    private EnumMap<NiceLicense, Integer> countLicenseDelta(EnumSet<NiceFeature> oldSet, EnumSet<NiceFeature> newSet) {
        EnumSet<NiceFeature> added = EnumSet.copyOf(newSet);
        added.removeAll(oldSet);
        EnumSet<NiceFeature> removed = EnumSet.copyOf(oldSet);
        removed.removeAll(newSet);
        
        EnumMap<NiceLicense, Integer> licenseDelta = createZeroDelta();
        for (NiceFeature a : added)
            if (a.needsLicense())
                licenseDelta.put(a.getLicense(), licenseDelta.get(a.getLicense()) + 1);
        for (NiceFeature r : removed)
            if (r.needsLicense())
                licenseDelta.put(r.getLicense(), licenseDelta.get(r.getLicense()) - 1);
        
        return licenseDelta;
    }
        
    
    /**
     * Every license is present at zero, so later arithmetic can unbox get() without null checks.
     */
    private EnumMap<NiceLicense, Integer> createZeroDelta() {
        EnumMap<NiceLicense, Integer> licenseDelta = new EnumMap<NiceLicense, Integer>(NiceLicense.class);
        for (NiceLicense l : NiceLicense.values())
            licenseDelta.put(l, 0);
        
        return licenseDelta;
    }

    
    /**
     * Scales every entry: {X=1, Y=-1} times 3 gives {X=3, Y=-3}, and a factor of zero gives an
     * all-zero delta.
     */
    private EnumMap<NiceLicense, Integer> multiplyDelta(EnumMap<NiceLicense, Integer> licenseDelta, int factor) {
        EnumMap<NiceLicense, Integer> resultDelta = new EnumMap<NiceLicense, Integer>(licenseDelta);
        for (NiceLicense l : NiceLicense.values())
            resultDelta.put(l, licenseDelta.get(l) * factor);
        
        return resultDelta;
    }
    
    
    /**
     * Adds two deltas key by key; both must contain every license, as maps built from
     * createZeroDelta do.
     */
    private EnumMap<NiceLicense, Integer> sumDeltas(EnumMap<NiceLicense, Integer> licenseDelta1, EnumMap<NiceLicense, Integer> licenseDelta2) {
        EnumMap<NiceLicense, Integer> resultDelta = new EnumMap<NiceLicense, Integer>(licenseDelta1);
        for (NiceLicense l : NiceLicense.values())
            resultDelta.put(l, licenseDelta1.get(l) + licenseDelta2.get(l));
        
        return resultDelta;
    }
    
    
    /**
     * Throws on the first license whose remaining capacity (limit minus used minus delta) is
     * negative. Example: limit 10 and used 9 with delta 2 gives -1 and throws, while delta 1 gives
     * 0 and passes. Holding both locks keeps limit and usage consistent with each other.
     */
    private void checkLimits(EnumMap<NiceLicense, Integer> licenseDelta) throws NiceLicenseException {
        synchronized (limits) {
            synchronized (used) {
                for (Map.Entry<NiceLicense, Integer> d : licenseDelta.entrySet()) {
                    // A decrease larger than current usage is logged, not rejected.
                    if (used.get(d.getKey()) + d.getValue() < 0)
                        log.error("Issue with data fed into NICE License Manager: attemped to free more {} licenses ({}) than it is used now ({}).", 
                            new Object[]{d.getKey(), -1 * d.getValue(), used.get(d.getKey())});

                    // For a negative delta the reported request is clamped to 0; such a delta can
                    // fail here only when usage already exceeds the limit.
                    if (limits.get(d.getKey()) - used.get(d.getKey()) - d.getValue() < 0)
                        throw new NiceLicenseException(d.getKey(), limits.get(d.getKey()), used.get(d.getKey()), d.getValue() < 0 ? 0 : d.getValue());
                }
            }
        }
    }


    /**
     * Follows the same check-then-return pattern as for users, but the delta is spread over the
     * profile's members.
     */
    @Override
    public EnumMap<NiceLicense, Integer> checkLicensesBeforeSavingUserProfile(UserProfileFullValue oldProfile, UserProfileFullValue newProfile)
    throws NiceLicenseException {
        EnumMap<NiceLicense, Integer> licenseDelta = countUserProfileLicenseDelta(oldProfile, newProfile);
        
        EnumMap<NiceLicense, Integer> licensesForCheck = Maps.newEnumMap(licenseDelta);
        
        // A user profile without users requires no licenses, whatever NICE features it has.
        EnumSet<NiceLicense> requiredLicenses;
        if (newProfile.getUsers().size() > 0)
            requiredLicenses = requiredLicenses(newProfile.getNiceFeatures());
        else
            requiredLicenses = EnumSet.noneOf(NiceLicense.class);
        
        licensesForCheck.keySet().retainAll(requiredLicenses);
        
        if (!licensesForCheck.isEmpty())
            checkLimits(licensesForCheck);
        return licenseDelta;
    }
    
    
    /**
     * If the member list is unchanged, every member receives the profile's feature change.
     * Otherwise each added member moves from its own features to the profile's, each retained
     * member receives the profile's change, and members dropped from the list add nothing.
     * Example: the profile gains a feature needing X, three members are retained, and one member
     * is added whose own features lack it, giving X = 3 + 1 = 4.
     */
    private EnumMap<NiceLicense, Integer> countUserProfileLicenseDelta(UserProfileFullValue oldProfile, UserProfileFullValue newProfile) {
        EnumMap<NiceLicense, Integer> delta = createZeroDelta();
        EnumMap<NiceLicense, Integer> profileDelta = countLicenseDelta(oldProfile.getNiceFeatures(), newProfile.getNiceFeatures());

        if (oldProfile.getUsers().equals(newProfile.getUsers())) {
            if ((oldProfile.getUsers().size() > 0) && !createZeroDelta().equals(profileDelta))
                delta = multiplyDelta(profileDelta, oldProfile.getUsers().size());
        }
        else {
            // The HashSet counts each member once; the size comparison only detects duplicates and
            // logs them.
            HashSet<UserKeyValue> addedUsers = new HashSet<UserKeyValue>();
            addedUsers.addAll(newProfile.getUsers().getValues());
            if (addedUsers.size() != newProfile.getUsers().getValues().size())
                log.error("UserProfile id={} contains duplicate users: {}", newProfile.getId(), newProfile.getUsers().getValues());
            // Leaves only members absent from the old profile.
            addedUsers.removeAll(oldProfile.getUsers().getValues());
            for (UserKeyValue ukv : addedUsers)
                delta = sumDeltas(delta, countLicenseDelta(userProfileGetter.getUserNiceFeatures(ukv.getId()), newProfile.getNiceFeatures()));
            
            // Leaves only members present in both the old and new profile.
            HashSet<UserKeyValue> retainedUsers = new HashSet<UserKeyValue>();
            retainedUsers.addAll(oldProfile.getUsers().getValues());
            retainedUsers.retainAll(newProfile.getUsers().getValues());
            delta = sumDeltas(delta, multiplyDelta(profileDelta, retainedUsers.size()));
        }
        
        return delta;
    }


    @Override
    public EnumMap<NiceLicense, Integer> checkLicensesBeforeCreatingUserProfile(UserProfileFullValue newProfile)
    throws NiceLicenseException {
        // Saving over an empty baseline profile with no members means only added members can
        // contribute.
        return checkLicensesBeforeSavingUserProfile(createNiceDisabledUserProfileValue(), newProfile);
    }

    
    private UserProfileFullValue createNiceDisabledUserProfileValue() {
        UserProfileFullValue oldProfile = new UserProfileFullValue();
        oldProfile.setNiceFeatures(EnumSet.noneOf(NiceFeature.class));
        // The member list is cleared with clearDiff before the size check, which ensures the
        // baseline has no members.
        oldProfile.getUsers().clearDiff();
        if (oldProfile.getUsers().size() != 0)
            throw new RuntimeException("Unexpected: new UserProfileFullValue is created with size != 0.");
        return oldProfile;
    }
    
    
    @Override
    public EnumMap<NiceLicense, Integer> checkLicensesBeforeRemovingUserProfile(UserProfileFullValue oldProfile) {
        EnumMap<NiceLicense, Integer> licenseDelta = countUserProfileLicenseDelta(oldProfile, createNiceDisabledUserProfileValue());
        
        EnumMap<NiceLicense, Integer> licensesForCheck = Maps.newEnumMap(licenseDelta);
        
        EnumSet<NiceLicense> requiredLicenses = requiredLicenses(oldProfile.getNiceFeatures());

        licensesForCheck.keySet().retainAll(requiredLicenses);
        
        // Any breach is only logged, so removal is never blocked here; the delta is returned for
        // updateLicensesAfterSaving.
        try {
            if (!licensesForCheck.isEmpty())
                checkLimits(licensesForCheck);
        }
        catch (NiceLicenseException e) {
            log.error("Pay attention. There was license limit exceeding before user profile removing ", e); 
        }
        return licenseDelta;
    }


    /**
     * Adds each delta entry to usage, resetting a result below zero to zero and logging it.
     * Example: used 1 with delta -3 gives -2, which is stored as 0.
     */
    @Override
    public void updateLicensesAfterSaving(EnumMap<NiceLicense, Integer> licenseDelta) {
        synchronized (used) {
            for (Map.Entry<NiceLicense, Integer> d : licenseDelta.entrySet()) {
                used.put(d.getKey(), used.get(d.getKey())+ d.getValue());
                if (used.get(d.getKey()) < 0) {
                    used.put(d.getKey(), 0);
                    log.error("Issue with data fed into NICE License Manager: attemped to make number of used {} licenses negative.", d.getKey());
                }
            }
        }
    }
    

    /**
     * Each loop leaves a trailing ", " that the following delete removes; the same builder is
     * returned for chaining.
     */
    @Override
    public StringBuilder printCurrentNumbers(StringBuilder to) {
        to.append("NICE license limits: ");
        for (Map.Entry<NiceLicense, Integer> l : limits.entrySet())
            to.append(l.getKey()).append("=").append(l.getValue()).append(", ");
        to.delete(to.length() - 2, to.length());
        to.append("\n");
        to.append("NICE license  usage: ");
        for (Map.Entry<NiceLicense, Integer> l : used.entrySet())
            to.append(l.getKey()).append("=").append(l.getValue()).append(", ");
        to.delete(to.length() - 2, to.length());
        return to;
    }
}
