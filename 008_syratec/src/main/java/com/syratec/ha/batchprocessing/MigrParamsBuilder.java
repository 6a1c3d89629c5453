/*
 * Collects migration parameters through chained setters, and build() passes them all, in
 * constructor order, to MigrParams. Fields start at Java defaults except the few initialised
 * below. build() does no checking of its own, so anything never set reaches MigrParams as zero,
 * false or null. Each build() call creates a new MigrParams from the current field values, so one
 * builder can produce several instances.
 */
package com.syratec.ha.batchprocessing;

import com.syratec.ha.OperationType;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCHost;
import com.syratec.ha.migration.MigrationBatchType;

public class MigrParamsBuilder {
    private long migrId;
    private long batchId;
    private long domainId;
    /**
     * sourceHost and targetHost have no default and are dereferenced while MigrParams is built, so
     * both must be set before build().
     */
    private NamedHost sourceHost;
    private NamedHost targetHost;
    private Long announcementSec;
    private int maxSwitchoverTimeMins;
    /**
     * Has no default, so build() fails in MigrParams if setType was never called, because the type
     * is written with name().
     */
    private MigrationBatchType type;
    /**
     * Defaults to a concrete constant because MigrParams calls name() on this value, and a null
     * here would make build() fail.
     */
    private OperationType failoverOperationType = OperationType.UNKNOWN_HA_OPERATION_TYPE;
    private long failoverTimeout;
    private boolean failover;
    private NamedHost primaryTargetDomainHost;
    private NamedHost backupTargetDomainHost;
    private NamedHost primaryTargetHost;
    private NamedHost backupTargetHost;
    private Long targetFarmId;
    private Long targetPdcNvoipFarmId;
    private Long targetBdcNvoipFarmId;
    /**
     * -1 is stored as the NAS timeout when the setter is never called, and
     * getNasMigrationTimeoutMins returns it unchanged.
     */
    private int nasMigrationTimeoutMins = -1;
    private long groupId;
    private String boardName;
    private boolean recovered = false;
    /**
     * Stays enabled unless setEnabled(false) is called, while recovered starts false.
     */
    private boolean enabled = true;
    /**
     * These fields are package-private, unlike the ones above, so code in this package can assign
     * them without the setters.
     */
    Integer oldMigrStateId;
    long committedAt;
    Long forcedAt;
    int duration;
    JDBCHost primaryHost;
    JDBCHost backupHost;

    /**
     * Static factory that returns a fresh, independent builder on each call.
     */
    public static MigrParamsBuilder get() {
        return new MigrParamsBuilder();
    }

    /**
     * Passing null leaves the key out of the document, so getOldMigrStateId then returns -1.
     */
    public MigrParamsBuilder setOldMigrState(Integer oldMigrStateId) {
        this.oldMigrStateId = oldMigrStateId;
        return this;
    }

    public MigrParamsBuilder setMigrId(long migrId) {
        this.migrId = migrId;
        return this;
    }

    public MigrParamsBuilder setBatchId(long batchId) {
        this.batchId = batchId;
        return this;
    }

    public MigrParamsBuilder setDomainId(long domainId) {
        this.domainId = domainId;
        return this;
    }

    public MigrParamsBuilder setSourceHost(NamedHost sourceHost) {
        this.sourceHost = sourceHost;
        return this;
    }

    public MigrParamsBuilder setTargetHost(NamedHost targetHost) {
        this.targetHost = targetHost;
        return this;
    }

    /**
     * Null means no value: the key is omitted and getAnnouncementSec returns null.
     */
    public MigrParamsBuilder setAnnouncementSec(Long announcementSec) {
        this.announcementSec = announcementSec;
        return this;
    }

    public MigrParamsBuilder setMaxSwitchoverTimeMins(int maxSwitchoverTimeMins) {
        this.maxSwitchoverTimeMins = maxSwitchoverTimeMins;
        return this;
    }

    public MigrParamsBuilder setType(MigrationBatchType type) {
        this.type = type;
        return this;
    }

    public MigrParamsBuilder setFailoverOperationType(OperationType failoverOperationType) {
        this.failoverOperationType = failoverOperationType;
        return this;
    }

    public MigrParamsBuilder setFailoverTimeout(long failoverTimeout) {
        this.failoverTimeout = failoverTimeout;
        return this;
    }

    public MigrParamsBuilder setFailover(boolean failover) {
        this.failover = failover;
        return this;
    }

    public MigrParamsBuilder setPrimaryTargetDomainHost(NamedHost primaryTargetDomainHost) {
        this.primaryTargetDomainHost = primaryTargetDomainHost;
        return this;
    }

    public MigrParamsBuilder setBackupTargetDomainHost(NamedHost backupTargetDomainHost) {
        this.backupTargetDomainHost = backupTargetDomainHost;
        return this;
    }

    public MigrParamsBuilder setPrimaryTargetHost(NamedHost primaryTargetHost) {
        this.primaryTargetHost = primaryTargetHost;
        return this;
    }

    public MigrParamsBuilder setBackupTargetHost(NamedHost backupTargetHost) {
        this.backupTargetHost = backupTargetHost;
        return this;
    }

    public MigrParamsBuilder setTargetFarmId(Long targetFarmId) {
        this.targetFarmId = targetFarmId;
        return this;
    }

    public MigrParamsBuilder setTargetPdcNvoipFarmId(Long targetPdcNvoipFarmId) {
        this.targetPdcNvoipFarmId = targetPdcNvoipFarmId;
        return this;
    }

    public MigrParamsBuilder setTargetBdcNvoipFarmId(Long targetBdcNvoipFarmId) {
        this.targetBdcNvoipFarmId = targetBdcNvoipFarmId;
        return this;
    }

    public MigrParamsBuilder setNasMigrationTimeoutMins(int nasMigrationTimeoutMins) {
        this.nasMigrationTimeoutMins = nasMigrationTimeoutMins;
        return this;
    }

    public MigrParamsBuilder setGroupId(long groupId) {
        this.groupId = groupId;
        return this;
    }

    public MigrParamsBuilder setBoardName(String boardName) {
        this.boardName = boardName;
        return this;
    }

    public MigrParamsBuilder setRecovered(boolean recovered) {
        this.recovered = recovered;
        return this;
    }

    public MigrParamsBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public MigrParamsBuilder setCommittedAt(long committedAt) {
        this.committedAt = committedAt;
        return this;
    }

    /**
     * Null leaves the key out, and getForcedAt then returns -1.
     */
    public MigrParamsBuilder setForcedAt(Long forcedAt) {
        this.forcedAt = forcedAt;
        return this;
    }

    public MigrParamsBuilder setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * MigrParams keeps only this host's name and DC name. Passing null makes getPrimaryHost and
     * getPrimaryDC return an empty string.
     */
    public MigrParamsBuilder setPrimaryHost(JDBCHost host) {
        this.primaryHost = host;
        return this;
    }

    public MigrParamsBuilder setBackupHost(JDBCHost host) {
        this.backupHost = host;
        return this;
    }

    /**
     * Argument order must match the MigrParams constructor exactly. Neighbouring parameters often
     * share a type, such as the four NamedHost targets or the three farm ids, so a swap would
     * still compile.
     */
    public MigrParams build() {
        return new MigrParams(migrId, batchId, domainId, sourceHost, targetHost,
                announcementSec, maxSwitchoverTimeMins, type, failoverOperationType,
                failoverTimeout, failover, primaryTargetDomainHost, backupTargetDomainHost,
                primaryTargetHost, backupTargetHost, targetFarmId, targetPdcNvoipFarmId, targetBdcNvoipFarmId,
                nasMigrationTimeoutMins, groupId, boardName, recovered, enabled, this.oldMigrStateId,
                committedAt, forcedAt, duration, primaryHost, backupHost);
    }
}
