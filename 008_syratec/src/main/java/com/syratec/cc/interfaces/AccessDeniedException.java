/*
 * Checked exception that keeps the denied permission, the role held and the target entity, so a
 * handler can read each part through its getter instead of parsing the message.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.conf.ownership.Permission;
import com.syratec.cc.conf.ownership.Role;

/**
 * The user's role on an owned object does not grant the permission asked for.
 */
public class AccessDeniedException extends Exception {

    private final Permission permission;
    private final Role role;
    private final EntityId entityId;

    public AccessDeniedException(Permission permission, Role role, EntityId entityId) {
        // The message is built from the three values' string forms; a null argument prints as
        // "null" instead of failing.
        super("Permission " + permission + " is denied for role " + role + " on " + entityId);
        this.permission = permission;
        this.role = role;
        this.entityId = entityId;
    }

    public Permission getPermission() {
        return permission;
    }

    public Role getRole() {
        return role;
    }

    public EntityId getEntityId() {
        return entityId;
    }
}
