/*
 * Maps an auth profile value to the Avro AuthProfile, copying only id and name; a null value or a
 * null id throws NullPointerException first.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.authprofile.AuthProfile;
import com.syratec.cc.conf.auth.AuthProfileValue;

import java.util.Objects;

import lombok.NonNull;

class AuthProfilesConverter {

    public AuthProfile convert(@NonNull AuthProfileValue authProfile) {
        Objects.requireNonNull(authProfile.getId(), "authProfile.id is null");
        return AuthProfile.newBuilder()
                .setId(authProfile.getId())
                .setName(authProfile.getName())
                .build();
    }
}
