/*
 * Resolves feature sets through EJB local homes. Profiles are looked up through the home for the
 * configured partition, which is fetched once and then reused. Users are looked up through the
 * main user home. A missing entity, or a user without a customer part, becomes an unchecked
 * exception.
 */
package com.syratec.nice.impl;

import com.syratec.cc.interfaces.UserProfileLocalHome;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.nice.NiceFeature;
import com.syratec.util.CustomerLocalHomes;

import java.util.EnumSet;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

public final class UserProfileLocalNiceFeaturesGetter implements UserProfileNiceFeaturesGetter {
    /** Lazily looked up on first use. */
    private UserProfileLocalHome userProfileLH = null; 
    private final Long partitionId;
    
    
    public UserProfileLocalNiceFeaturesGetter(Long partitionId) {
        this.partitionId = partitionId;
    }

    
    @Override
    public EnumSet<NiceFeature> getUserProfileNiceFeatures(Long userProfileId) {
        // The home belongs to this instance's partition; the unsynchronized lazy set may run more
        // than once across threads, which only repeats the same lookup.
        if (userProfileLH == null) {
            userProfileLH = CustomerLocalHomes.getUserProfileHome(partitionId); 
        }
        try {
            return userProfileLH.findByPrimaryKey(userProfileId).getNiceFeatures();
        }
        catch (ObjectNotFoundException e) {
            // A profile not found is rethrown unchecked, with both the profile id and the
            // partition in the message.
            throw new RuntimeException("Could not find profile " + userProfileId + " using partition " + partitionId, e);
        }
    }


    @Override
    public EnumSet<NiceFeature> getUserNiceFeatures(Long userId) 
    throws RuntimeException {
        try {
            UserLocal userLocal = LocalHomes.getUserMainHome(false).findByPrimaryKey(userId).getUser();
            // A user found in the main home but lacking a customer part is reported the same way
            // as a missing user.
            if (userLocal == null)
                throw new ObjectNotFoundException("User with id " + userId + " does not have customer part");
            return userLocal.getNiceFeatures();
        }
        catch (ObjectNotFoundException e) {
            throw new RuntimeException("Could not find user " + userId, e);
        }
        catch (FinderException e) {
            throw new RuntimeException("Could not find user " + userId, e);
        }
    }
}
