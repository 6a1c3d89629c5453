package com.syratec.cc.cav;

import com.syratec.inf.interfaces.NamedIdObject;

/**
 * Derived properties of a CAV.
 */
public final class CAVValueUtils {

    private CAVValueUtils() {
    }

    /**
     * @return "Group.name", the name scripts and exports use, or the name alone without a group
     */
    public static String getFullName(CAVValue cav) {
        NamedIdObject<Long> group = cav.getCavGroup();
        if (group == null || group.getName() == null) {
            return cav.getName();
        }
        // For example, group "Call" and name "call_id" give "Call.call_id".
        return group.getName() + "." + cav.getName();
    }

    /**
     * System CAVs (predefined ones and those of contact fields) carry a system id.
     */
    public static boolean isSystem(CAVValue cav) {
        return cav.getSystemId() != null;
    }

    /**
     * CAVs of contact fields carry the field id, a positive number, as their system id.
     */
    public static boolean isCRM(CAVValue cav) {
        Long systemId = cav.getSystemId();
        // A system id of 0 counts as system but not as a contact field.
        return systemId != null && systemId > 0;
    }

    /**
     * The system id of the group of a system CAV definition (see {@link SystemCAVGroup}), whose
     * group is identified by that system id.
     *
     * @throws IllegalArgumentException if the CAV has no group
     */
    public static long getCAVGroupSystemId(CAVValue cav) {
        NamedIdObject<Long> group = cav.getCavGroup();
        // Returns the group id as it is; for a system definition it equals a group system id, for
        // example -1 for Call.
        if (group == null || group.getId() == null) {
            throw new IllegalArgumentException("CAV " + cav.getName() + " has no system group");
        }
        return group.getId();
    }
}
