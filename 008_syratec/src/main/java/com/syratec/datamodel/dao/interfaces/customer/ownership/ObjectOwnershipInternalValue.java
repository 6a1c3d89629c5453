/*
 * Immutable value pairing an entity id with one user's id, alias and permission int, all set once
 * in the constructor. Lombok generates equality, hashing and toString over all four fields, so
 * instances with equal values compare equal.
 */
package com.syratec.datamodel.dao.interfaces.customer.ownership;

import com.syratec.cc.interfaces.EntityId;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class ObjectOwnershipInternalValue {
    private final Long userId;
    private final String userAlias;
    private final EntityId entityId;
    private final int permissions;

    /**
     * The entity id comes first here, unlike the field order.
     */
    public ObjectOwnershipInternalValue(EntityId entityId, Long userId, String userAlias, int permission) {
        this.userId = userId;
        this.userAlias = userAlias;
        this.entityId = entityId;
        this.permissions = permission;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUserAlias() {
        return userAlias;
    }

    public int getPermissions() {
        return permissions;
    }

    /**
     * Returns the entity id, not the user id.
     */
    public EntityId getId() {
        return entityId;
    }
}
