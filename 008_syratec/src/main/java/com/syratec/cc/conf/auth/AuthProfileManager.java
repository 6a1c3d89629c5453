/*
 * Contract for reading and changing stored auth profiles, where every implementation is also a
 * source of change notifications. Checked exceptions separate invalid input, a missing profile and
 * an unavailable server.
 */
package com.syratec.cc.conf.auth;

import com.syratec.cc.conf.auth.validation.error.AuthProfileDoesNotExistException;
import com.syratec.cc.conf.auth.validation.error.AuthProfileValidationException;
import com.syratec.cc.interfaces.ObjectDoesNotExistException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.ServerUnavailableException;

import java.util.Collection;

/**
 * Stores information about reusable authentication settings.
 */
public interface AuthProfileManager extends AuthProfileNotificationSource {
    Collection<AuthProfileValue> getAuthProfiles();

    AuthProfileValue getAuthProfileById(Long id);

    /**
     * Returns the id assigned to the new profile.
     */
    long createAuthProfile(AuthProfileValue authProfileValue)
            throws AuthProfileValidationException, ServerUnavailableException;

    void updateAuthProfile(AuthProfileValue authProfileValue)
            throws AuthProfileValidationException, ServerUnavailableException, AuthProfileDoesNotExistException;

    void removeAuthProfile(Long id, RoledId roledId)
            throws AuthProfileDoesNotExistException, AuthProfileValidationException, ServerUnavailableException;

    /**
     * Applies several profile changes in one call, tagged with the caller's RoledId.
     */
    void updateAuthProfiles(Collection<AuthProfileValue> authProfileValues, RoledId roledId)
            throws AuthProfileValidationException, ObjectDoesNotExistException, ServerUnavailableException;

    /**
     * Ends the manager's work.
     */
    void shutdown();
}
