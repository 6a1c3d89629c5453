/*
 * Describes the three kinds of migration batch. Each kind has a numeric code, a display name, the
 * name of the unit it moves ("Domain" or "Maintenance Group"), and the skip and failure reasons it
 * accepts. The constructor copies the reason arrays into immutable lists, so the getters hand out
 * collections that callers cannot modify.
 */
package com.syratec.ha.migration;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Stream;

public enum MigrationBatchType {
    /**
     * All three kinds pass the full set of both reason enums. Passing a smaller array here narrows
     * what getSkippedReasons and getFailedReasons return for that kind.
     */
    MGR(0, "MGR", "Domain", MigrationBatchDomainSkippedReason.values(), MigrationBatchDomainFailedReason.values()),
    LM(1, "LM", "Domain", MigrationBatchDomainSkippedReason.values(), MigrationBatchDomainFailedReason.values()),
    MM(2, "MM", "Maintenance Group", MigrationBatchDomainSkippedReason.values(), MigrationBatchDomainFailedReason.values());

    private final int type;
    private final String uiName;
    private final String unitName;
    private final Collection<MigrationBatchDomainSkippedReason> skippedReasons;
    private final Collection<MigrationBatchDomainFailedReason> failedReasons;

    MigrationBatchType(int type, String uiName, String unitName, MigrationBatchDomainSkippedReason[] skippedReasons, MigrationBatchDomainFailedReason[] failedReasons) {
        this.type = type;
        this.uiName = uiName;
        this.unitName = unitName;
        // ImmutableList.copyOf takes a fixed copy of the array, so later changes to the array
        // passed in do not reach this constant.
        this.skippedReasons = ImmutableList.copyOf(skippedReasons);
        this.failedReasons = ImmutableList.copyOf(failedReasons);
    }

    /**
     * Codes 0 to 2 are distinct, so at most one kind matches: 2 gives MM, and any other code gives
     * empty.
     */
    public static Optional<MigrationBatchType> getByType(int type) {
        return Stream.of(MigrationBatchType.values()).filter(p -> p.getType() == type).findAny();
    }

    public int getType() {
        return type;
    }

    public String getUiName() {
        return uiName;
    }

    public String getUnitName() {
        return unitName;
    }

    public Collection<MigrationBatchDomainSkippedReason> getSkippedReasons() {
        return skippedReasons;
    }

    public Collection<MigrationBatchDomainFailedReason> getFailedReasons() {
        return failedReasons;
    }
}
