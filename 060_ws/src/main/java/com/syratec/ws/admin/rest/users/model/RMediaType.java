package com.syratec.ws.admin.rest.users.model;

import com.syratec.inf.interfaces.MediaType;
import com.syratec.ws.admin.rest.common.api.model.DomainConvertable;

/**
 * A media type an agent can handle.
 */
public enum RMediaType implements DomainConvertable<MediaType> {
    VOICE(MediaType.VOICE),
    VIDEO(MediaType.VIDEO),
    CHAT(MediaType.CHAT),
    SOCIAL(MediaType.SOCIAL),
    EMAIL(MediaType.EMAIL),
    CASE(MediaType.CASE);

    private final MediaType domainValue;

    RMediaType(MediaType domainValue) {
        this.domainValue = domainValue;
    }

    @Override
    public MediaType toDomain() {
        return domainValue;
    }


    /** The constant of the given name. */
    public static RMediaType fromValue(String value) {
        // valueOf matches the exact, case-sensitive constant name. It throws
        // IllegalArgumentException for an unknown name and NullPointerException for null.
        return valueOf(value);
    }
}
