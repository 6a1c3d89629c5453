package com.syratec.ws.admin.rest.users.model;

import com.syratec.inf.interfaces.UserTimeZone;
import com.syratec.ws.admin.rest.common.api.model.DomainConvertable;

/**
 * Where the time zone of a user comes from: the domain, the system, or the own setting of the user.
 */
public enum RUserTimezoneSource implements DomainConvertable<UserTimeZone.UserTimeZoneSource> {
    /**
     * Each constant maps one to one to the same-named domain constant.
     */
    DEFAULT(UserTimeZone.UserTimeZoneSource.DEFAULT),
    SYSTEM(UserTimeZone.UserTimeZoneSource.SYSTEM),
    CUSTOM(UserTimeZone.UserTimeZoneSource.CUSTOM);

    private final UserTimeZone.UserTimeZoneSource domainValue;

    RUserTimezoneSource(UserTimeZone.UserTimeZoneSource domainValue) {
        this.domainValue = domainValue;
    }

    @Override
    public UserTimeZone.UserTimeZoneSource toDomain() {
        return domainValue;
    }


    /** The constant of the given name. */
    public static RUserTimezoneSource fromValue(String value) {
        return valueOf(value);
    }
}
