/*
 * Events about users with no domain user record, one subclass per kind of change, all keyed by
 * userId. Lombok builds the getters, toString and equals; each subclass passes callSuper, so
 * equality compares userId together with the subclass's own fields. Lombok's generated canEqual
 * keeps events of different subclasses unequal even when their userId matches.
 */
package com.syratec.cc.users.event;

import com.syratec.sat.SATSpecialPermission;

import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * A system user (one without a domain user record) changed.
 */
@Getter
@ToString
@EqualsAndHashCode
public abstract class SystemUserChangedEvent {

    private final Long userId;

    protected SystemUserChangedEvent(Long userId) {
        this.userId = userId;
    }

    /**
     * Special permissions of the user were turned on or off.
     */
    @Getter
    @ToString(callSuper = true)
    @EqualsAndHashCode(callSuper = true)
    public static class SpecialPermissionToggled extends SystemUserChangedEvent {
        /**
         * Kept as the given set, with no copy, so changes the caller makes to it later show up in
         * this event's equality and text.
         */
        private final Set<SATSpecialPermission> permissions;

        public SpecialPermissionToggled(Long userId, Set<SATSpecialPermission> permissions) {
            super(userId);
            this.permissions = permissions;
        }
    }

    @Getter
    @ToString(callSuper = true)
    @EqualsAndHashCode(callSuper = true)
    public static class UserNameChanged extends SystemUserChangedEvent {
        private final String oldName;
        private final String newName;

        public UserNameChanged(Long userId, String oldName, String newName) {
            super(userId);
            this.oldName = oldName;
            this.newName = newName;
        }
    }

    /**
     * It has no fields of its own, so two removals are equal exactly when their userIds are equal.
     */
    @ToString(callSuper = true)
    @EqualsAndHashCode(callSuper = true)
    public static class UserRemoved extends SystemUserChangedEvent {
        public UserRemoved(Long userId) {
            super(userId);
        }
    }
}
