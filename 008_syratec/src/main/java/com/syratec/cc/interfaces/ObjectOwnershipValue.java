/*
 * Immutable record of a user's ownership of an entity: user id, alias, an int permissions value
 * and a runtime id, exposed as a NamedIdObject whose id is the runtime id and whose name is the
 * entity id's text. Lombok equality and toString cover every field, runtimeId included.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public class ObjectOwnershipValue implements NamedIdObject<Long> {

    private final Long runtimeId;
    @Getter
    private final Long userId;
    @Getter
    private final String userAlias;
    @Getter
    private final EntityId entityId;
    @Getter
    private final int permissions;

    public ObjectOwnershipValue(Long id, EntityId entityId, Long userId, String userAlias, int permission) {
        this.runtimeId = id;
        this.userId = userId;
        this.userAlias = userAlias;
        this.entityId = entityId;
        this.permissions = permission;
    }

    public ObjectOwnershipValue(EntityId entityId, Long userId, String userAlias, int permission) {
        // Objects built without an id all get Long.MIN_VALUE as runtime id, so getId cannot tell
        // them apart.
        this(Long.MIN_VALUE, entityId, userId, userAlias, permission);
    }

    @Override
    public Long getId() {
        return runtimeId;
    }

    @Override
    public String getName() {
        // Throws NullPointerException when entityId is null, because the constructors accept it
        // unchecked.
        return entityId.toString();
    }
}
