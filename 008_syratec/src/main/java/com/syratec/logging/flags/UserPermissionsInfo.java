/*
 * Builds a fixed list of flag descriptors once, when the class is initialised, from the permission
 * targets and their actions. Each entry is keyed by a UserPermissionFlagId made from the target's
 * and the action's database values. PERMISSION_ID_GETTER builds the same kind of id from a user's
 * stored permission row, using its target and action, so that a row can be looked up against the
 * list's ids.
 */
package com.syratec.logging.flags;

import com.syratec.inf.interfaces.SatPermissionLocal;
import com.syratec.inf.web.SatPermissionAction;
import com.syratec.inf.web.SatPermissionTarget;
import com.syratec.logging.FieldValueGetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SAT permissions of a user as flags: one per target and each action the target allows.
 */
public final class UserPermissionsInfo {

    /**
     * Shared by all callers and unmodifiable. Its order is the enum order of the targets, then
     * each target's own action order.
     */
    public static final List<FlagInfo<UserPermissionFlagId>> PERMISSIONS = createPermissions();

    /**
     * Gives a user's permission row its flag id.
     */
    public static final FieldValueGetter<SatPermissionLocal, UserPermissionFlagId> PERMISSION_ID_GETTER = new FieldValueGetter<SatPermissionLocal, UserPermissionFlagId>() {
        public UserPermissionFlagId getValue(SatPermissionLocal object) {
            return new UserPermissionFlagId(object.getTarget(), object.getAction());
        }
    };

    private UserPermissionsInfo() {
    }

    private static List<FlagInfo<UserPermissionFlagId>> createPermissions() {
        List<FlagInfo<UserPermissionFlagId>> result = new ArrayList<FlagInfo<UserPermissionFlagId>>();
        for (SatPermissionTarget target : SatPermissionTarget.values()) {
            for (SatPermissionAction action : target.getActions()) {
                // Display name example: a target shown as T with an action shown as A gives
                // "Permission - T - A".
                result.add(new PermissionFlagInfo(new UserPermissionFlagId(target.getDbValue(), action.getDbValue()),
                    "Permission - " + target.getUiValue() + " - " + action.getUiValue()));
            }
        }
        return Collections.unmodifiableList(result);
    }

    private static final class PermissionFlagInfo extends FlagInfo<UserPermissionFlagId> {
        PermissionFlagInfo(UserPermissionFlagId flagId, String flagName) {
            super(flagId, flagName);
        }
    }

}
