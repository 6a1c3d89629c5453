package com.syratec.ws.admin.rest.users.validation;

import com.syratec.ws.admin.rest.common.api.validation.DomainError;

/**
 * Requests on users that the server's domain settings do not allow.
 */
public enum UserDomainError implements DomainError {
    /**
     * getCode returns the constant's name, so renaming it changes the code clients receive.
     */
    PHOENIX_DOMAIN_CONFIG("The domain configuration does not allow setting the federation id of the user");

    private final String message;

    UserDomainError(String message) {
        this.message = message;
    }

    /** The domain is not set up for single sign-on federation ids. */
    public static UserDomainError phoenixDomainError() {
        return PHOENIX_DOMAIN_CONFIG;
    }

    @Override
    public String getCode() {
        return name();
    }

    @Override
    public String getMessage() {
        return message;
    }
}
