package com.syratec.logging.flags;

import com.syratec.inf.interfaces.SatSpecialPermissionLocal;
import com.syratec.logging.FieldValueGetter;
import com.syratec.sat.SATSpecialPermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SAT special permissions of a user as flags: one per SATSpecialPermission, its id the
 * permission's database id.
 */
public final class UserSatSpecialPermissionsInfo {

    /**
     * Unmodifiable, one entry per SATSpecialPermission, in declaration order.
     */
    public static final List<FlagInfo<Long>> PERMISSIONS = createPermissions();

    /**
     * Gives a user's special permission row its flag id.
     */
    public static final FieldValueGetter<SatSpecialPermissionLocal, Long> PERMISSION_ID_GETTER = new FieldValueGetter<SatSpecialPermissionLocal, Long>() {
        public Long getValue(SatSpecialPermissionLocal object) {
            // The row's id is the flag id, so it must equal the id of one SATSpecialPermission to
            // match a flag.
            return object.getId();
        }
    };

    private UserSatSpecialPermissionsInfo() {
    }

    private static List<FlagInfo<Long>> createPermissions() {
        List<FlagInfo<Long>> result = new ArrayList<FlagInfo<Long>>();
        for (SATSpecialPermission permission : SATSpecialPermission.values()) {
            // The name is the UI name after "Special Permission - ".
            result.add(new LongFlagInfo(permission.getId(), "Special Permission - " + permission.getUiName()));
        }
        return Collections.unmodifiableList(result);
    }

}
