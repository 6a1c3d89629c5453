/*
 * Lists the two queue kinds, each with an int code stored in the database and a display label;
 * fromDbValue maps a stored code back to its constant.
 */
package com.syratec.cc.interfaces;

import java.util.Arrays;

public enum WfmQueueType {
    CAMPAIGN(1, "Campaign"),
    SKILL(2, "Skill");

    private final int dbValue;
    private final String uiName;

    public int getDbValue() {
        return dbValue;
    }

    public String getUiName() {
        return uiName;
    }

    /**
     * Returns null for a null or unknown code: 2 gives SKILL and 3 gives null; the null check
     * comes first, so the unboxing in the filter cannot throw.
     */
    public static WfmQueueType fromDbValue(Integer dbValue) {
        return dbValue == null ? null :
                Arrays.stream(WfmQueueType.values())
                       .filter(v -> v.dbValue == dbValue)
                       .findAny()
                       .orElse(null);
    }

    WfmQueueType(int dbValue, String uiName) {
        this.dbValue = dbValue;
        this.uiName = uiName;
    }
}
