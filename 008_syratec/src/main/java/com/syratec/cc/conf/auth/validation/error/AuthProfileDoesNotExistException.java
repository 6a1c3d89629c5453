package com.syratec.cc.conf.auth.validation.error;

import com.syratec.cc.interfaces.ObjectDoesNotExistException;

import lombok.Getter;

/**
 * The auth profile with the given id does not exist.
 */
@Getter
public class AuthProfileDoesNotExistException extends ObjectDoesNotExistException {

    private static final long serialVersionUID = 1L;

    private final Long profileId;

    public AuthProfileDoesNotExistException(String message, Long profileId) {
        // The id is appended directly, so the message ends with its own separator: "No profile "
        // and 7 give "No profile 7".
        super(message + profileId);
        this.profileId = profileId;
    }
}
