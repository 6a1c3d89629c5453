/*
 * Base event holding one auth profile; Lombok generates the getter and toString, and the @NonNull
 * constructor parameter makes passing null throw a NullPointerException.
 */
package com.syratec.cc.conf.interfaces.events.authprofiles;

import com.syratec.cc.conf.auth.AuthProfileValue;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@ToString
@Getter
public class AuthProfileEvent {
    @NonNull
    private final AuthProfileValue authProfile;

    public AuthProfileEvent(@NonNull AuthProfileValue authProfile) {
        this.authProfile = authProfile;
    }
}
