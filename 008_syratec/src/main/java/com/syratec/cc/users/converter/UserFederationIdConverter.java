/*
 * Builds the Avro UserFederationId message from a federation id value: the value supplies the user
 * reference through toNamedReference, and its federation id string is copied as is.
 */
package com.syratec.cc.users.converter;

import com.syratec.avro.config.user.UserFederationId;
import com.syratec.cc.users.event.UserFederationIdValue;
import com.syratec.cc.utils.converter.ConfigChangeConverter;

public class UserFederationIdConverter extends ConfigChangeConverter<UserFederationIdValue, UserFederationId> {
    @Override
    public UserFederationId convert(UserFederationIdValue federationId) {
        return UserFederationId.newBuilder()
                               .setUser(toNamedReference(federationId))
                               .setFederationId(federationId.getFederationId())
                               .build();
    }
}
