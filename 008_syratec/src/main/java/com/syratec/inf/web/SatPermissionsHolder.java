/*
 * Accumulates granted actions per permission target in a mutable map of EnumSets and answers
 * membership queries against it. Entries are created on first add; remove only empties them and
 * never deletes them.
 */
package com.syratec.inf.web;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class SatPermissionsHolder {

    private final Map<SatPermissionTarget, Set<SatPermissionAction>> permissions = new HashMap<>();

    public void add(SatPermissionTarget target, SatPermissionAction... satActions) {
        Set<SatPermissionAction> actions = permissions.get(target);
        if (actions == null) {
            actions = EnumSet.noneOf(SatPermissionAction.class);
            permissions.put(target, actions);
        }
        actions.addAll(Arrays.asList(satActions));
    }

    /**
     * Each action goes through the single-action add. A target mapped to an empty set therefore
     * gets no entry, unlike add(target) called with no actions.
     */
    public void add(Map<SatPermissionTarget, Set<SatPermissionAction>> permissions) {
        for (Map.Entry<SatPermissionTarget, Set<SatPermissionAction>> permission : permissions.entrySet()) {
            for (SatPermissionAction action : permission.getValue()) {
                add(permission.getKey(), action);
            }
        }
    }

    public void remove(SatPermissionTarget permission, SatPermissionAction action) {
        Set<SatPermissionAction> actions = permissions.get(permission);
        if (actions != null) {
            actions.remove(action);
        }
    }

    /**
     * The wrapper blocks changes to the map itself, but its values are this holder's own EnumSets,
     * so changing one changes the holder.
     */
    public Map<SatPermissionTarget, Set<SatPermissionAction>> getPermissions() {
        return Collections.unmodifiableMap(permissions);
    }

    public boolean hasPermission(SatPermissionTarget target, SatPermissionAction action) {
        Set<SatPermissionAction> actions = permissions.get(target);
        return actions != null && actions.contains(action);
    }
}
