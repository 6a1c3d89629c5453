/*
 * Receives auth profile events: onInit once with the profiles cached at subscription, then one
 * call per created, updated or removed profile.
 */
package com.syratec.cc.conf.auth;

import com.syratec.cc.interfaces.RoledId;

import java.util.Collection;

public interface AuthProfileNotificationListener {
    void onInit(Collection<AuthProfileValue> authProfiles);

    void onCreated(AuthProfileValue authProfile);

    void onUpdated(AuthProfileValue authProfile);

    void onRemoved(AuthProfileValue authProfile, RoledId userId);
}
