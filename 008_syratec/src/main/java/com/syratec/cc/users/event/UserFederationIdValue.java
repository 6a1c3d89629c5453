package com.syratec.cc.users.event;

import com.syratec.inf.interfaces.IdObject;
import com.syratec.inf.interfaces.NamedObject;

import lombok.Data;

/**
 * The federation id (the user's id at the identity provider) of a user; null when none is set.
 */
@Data
public class UserFederationIdValue implements IdObject<Long>, NamedObject {

    private final Long id;
    private final String name;
    /**
     * Part of equals and hashCode with id and name.
     */
    private final String federationId;
}
