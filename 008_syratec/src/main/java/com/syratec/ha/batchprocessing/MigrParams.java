/*
 * Holds the parameters of one migration as a JSON document. The value constructor flattens its
 * arguments into a JSONObject and passes the text to JSONBase, and every getter reads its field
 * back through obj(). NamedHost values are stored as nested objects and rebuilt on read, while
 * each JDBCHost is reduced to a host name and a DC name. A nullable argument that is null leaves
 * no key at all, so getters for those fields return null, -1 or an empty string when the key is
 * absent.
 */
package com.syratec.ha.batchprocessing;

import com.syratec.ha.OperationType;
import com.syratec.ha.batchprocessing.api.JSONBase;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCHost;
import com.syratec.ha.migration.MigrationBatchType;

import org.json.JSONObject;

public class MigrParams extends JSONBase {
    private static final long serialVersionUID = 1L;

    /**
     * Key names shared by getJSON and the getters. Renaming one changes the stored JSON and stops
     * older text from being read under the new name.
     */
    private static final String MIGR_ID = "migrId";
    private static final String BATCH_ID = "batchId";
    private static final String DOMAIN_ID = "domainId";
    private static final String SOURCE_HOST = "sourceHost";
    private static final String TARGET_HOST = "targetHost";
    private static final String ANNOUNCEMENT_SEC = "announcementSec";
    private static final String MAX_SWITCHOVER_TIME_MINS = "maxSwitchoverTimeMins";
    private static final String TYPE = "type";
    private static final String FAILOVER_OPERATION_TYPE = "failoverOperationType";
    private static final String FAILOVER_TIMEOUT = "failoverTimeout";
    private static final String FAILOVER = "failover";
    private static final String PRIMARY_TARGET_DOMAIN_HOST = "primaryTargetDomainHost";
    private static final String BACKUP_TARGET_DOMAIN_HOST = "backupTargetDomainHost";
    private static final String PRIMARY_TARGET_HOST = "primaryTargetHost";
    private static final String BACKUP_TARGET_HOST = "backupTargetHost";
    private static final String TARGET_FARM_ID = "targetFarmId";
    private static final String TARGET_PDC_NVOIP_FARM_ID = "targetPdcNvoipFarmId";
    private static final String TARGET_BDC_NVOIP_FARM_ID = "targetBdcNvoipFarmId";
    private static final String NAS_MIGRATION_TIMEOUT = "nasMigrationTimeoutMins";
    private static final String GROUP_ID = "groupId";
    private static final String BOARD_NAME = "boardName";
    private static final String RECOVERED = "recovered";
    private static final String ENABLED = "enabled";
    private static final String PRIMARY_HOST = "primaryHost";
    private static final String PRIMARY_DC = "primaryDC";
    private static final String BACKUP_HOST = "backupHost";
    private static final String BACKUP_DC = "backupDC";

    /**
     * sourceHost, targetHost, type and failoverOperationType are dereferenced in getJSON without a
     * null check, so they must be non-null. The wrapper types, the four optional target hosts and
     * both JDBCHost values may be null.
     */
    public MigrParams(long migrId, long batchId, long domainId, NamedHost sourceHost, NamedHost targetHost,
            Long announcementSec, int maxSwitchoverTimeMins, MigrationBatchType type, OperationType failoverOperationType,
            long failoverTimeout, boolean failover, NamedHost primaryTargetDomainHostId,
            NamedHost backupTargetDomainHostId, NamedHost primaryTargetHostId, NamedHost backupTargetHostId,
            Long targetFarmId, Long targetPdcNvoipFarmId, Long targetBdcNvoipFarmId,
            int nasMigrationTimeoutMins, long groupId, String boardName, boolean recovered, boolean enabled,
            Integer oldMigrStateId, long committedAt, Long forcedAt, int duration, JDBCHost primary, JDBCHost backup)
    {
        super(getJSON(migrId, batchId, domainId, sourceHost, targetHost, announcementSec, maxSwitchoverTimeMins, type,
                failoverOperationType, failoverTimeout, failover, primaryTargetDomainHostId, backupTargetDomainHostId,
                primaryTargetHostId, backupTargetHostId, targetFarmId, targetPdcNvoipFarmId, targetBdcNvoipFarmId,
                nasMigrationTimeoutMins, groupId, boardName, recovered, enabled, oldMigrStateId, committedAt, forcedAt,
                duration, primary, backup).toString());
    }

    /**
     * Builds the document field by field inside one wrapException call. org.json's put removes the
     * key when the value is null, so a null announcementSec, farm id, boardName, optional host or
     * JDBCHost leaves no key rather than a JSON null. The has() checks in the getters depend on
     * that absence.
     */
    private static JSONObject getJSON(long migrId, long batchId, long domainId, NamedHost sourceHost, NamedHost targetHost,
                                      Long announcementSec, int maxSwitchoverTimeMins, MigrationBatchType type,
                                      OperationType failoverOperationType, long failoverTimeout, boolean failover,
                                      NamedHost primaryTargetDomainHostId, NamedHost backupTargetDomainHostId,
                                      NamedHost primaryTargetHostId, NamedHost backupTargetHostId, Long targetFarmId,
                                      Long targetPdcNvoipFarmId, Long targetBdcNvoipFarmId, int nasMigrationTimeoutMins,
                                      long groupId, String boardName, boolean recovered, boolean enabled,
                                      Integer oldMigrStateId, long committedAt, Long forcedAt, int duration,
                                      JDBCHost primary, JDBCHost backup) {
        JSONObject jsonObj = new JSONObject();
        JSONBase.wrapException(() -> {
            jsonObj.put(MIGR_ID, migrId);
            jsonObj.put(BATCH_ID, batchId);
            jsonObj.put(DOMAIN_ID, domainId);
            // The host's string form is parsed back into a JSONObject so the host is nested as an
            // object rather than a quoted string, and getSourceHost reverses this.
            jsonObj.put(SOURCE_HOST, JSONBase.wrapException(()-> new JSONObject(sourceHost.toString())));
            jsonObj.put(TARGET_HOST, JSONBase.wrapException(()-> new JSONObject(targetHost.toString())));
            jsonObj.put(ANNOUNCEMENT_SEC, announcementSec);
            jsonObj.put(MAX_SWITCHOVER_TIME_MINS, maxSwitchoverTimeMins);
            // Enums are stored by name() and restored with valueOf, so renaming a constant makes
            // documents already written unreadable.
            jsonObj.put(TYPE, type.name());
            jsonObj.put(FAILOVER_OPERATION_TYPE, failoverOperationType.name());
            jsonObj.put(FAILOVER_TIMEOUT, failoverTimeout);
            jsonObj.put(FAILOVER, failover);
            jsonObj.put(PRIMARY_TARGET_DOMAIN_HOST, JSONBase.wrapException(()-> primaryTargetDomainHostId == null ?
                    null : new JSONObject(primaryTargetDomainHostId.toString())));
            jsonObj.put(BACKUP_TARGET_DOMAIN_HOST, JSONBase.wrapException(()-> backupTargetDomainHostId == null ?
                    null : new JSONObject(backupTargetDomainHostId.toString())));
            jsonObj.put(PRIMARY_TARGET_HOST, JSONBase.wrapException(()-> primaryTargetHostId == null ? null :
                    new JSONObject(primaryTargetHostId.toString())));
            jsonObj.put(BACKUP_TARGET_HOST, JSONBase.wrapException(()-> backupTargetHostId == null ? null :
                    new JSONObject(backupTargetHostId.toString())));
            jsonObj.put(TARGET_FARM_ID, targetFarmId);
            jsonObj.put(TARGET_PDC_NVOIP_FARM_ID, targetPdcNvoipFarmId);
            jsonObj.put(TARGET_BDC_NVOIP_FARM_ID, targetBdcNvoipFarmId);
            jsonObj.put(NAS_MIGRATION_TIMEOUT, nasMigrationTimeoutMins);
            jsonObj.put(GROUP_ID, groupId);
            jsonObj.put(BOARD_NAME, boardName);
            jsonObj.put(RECOVERED, recovered);
            jsonObj.put(ENABLED, enabled);
            // putOpt writes nothing for a null value, so an unset oldMigrStateId or forcedAt is
            // later read as -1. These four keys are literal strings and must match the ones used
            // in the matching getters below.
            jsonObj.putOpt("oldMigrStateId", oldMigrStateId);
            jsonObj.put("committedAt", committedAt);
            jsonObj.putOpt("forcedAt", forcedAt);
            jsonObj.put("duration", duration);
            // A null host leaves both of its keys out, and the matching getters then return an
            // empty string.
            jsonObj.put(PRIMARY_HOST, primary == null ? null : primary.getHostName());
            jsonObj.put(PRIMARY_DC, primary == null ? null : primary.getDcName());
            jsonObj.put(BACKUP_HOST, backup == null ? null : backup.getHostName());
            jsonObj.put(BACKUP_DC, backup == null ? null : backup.getDcName());
            return null;
        });
        return jsonObj;
    }

    /**
     * Rebuilds an instance from JSON text such as the value constructor produces, and the getters
     * read whatever keys that text holds.
     */
    public MigrParams(String json) {
        super(json);
    }

    public int getDuration() {
        return obj().optInt("duration");
    }

    /**
     * Returns -1 when the key is absent, as happens whenever null was passed as oldMigrStateId.
     */
    public int getOldMigrStateId() {return obj().optInt("oldMigrStateId", -1);}

    /**
     * A missing key yields 0 here, not -1 as for forcedAt.
     */
    public long getCommittedAt() {
            return obj().optLong("committedAt");
    }

    public long getForcedAt() {return obj().optLong("forcedAt", -1L);}

    public long getMigrId() {
        return obj().optLong(MIGR_ID);
    }

    public long getBatchId() {
        return obj().optLong(BATCH_ID);
    }

    public long getDomainId() {
        return obj().optLong(DOMAIN_ID);
    }

    /**
     * optJSONObject returns null when the key is missing or not an object, and calling toString on
     * that null throws. The document must therefore contain a sourceHost object, and the same
     * holds for targetHost.
     */
    public NamedHost getSourceHost() {
        return new NamedHost(obj().optJSONObject(SOURCE_HOST).toString());
    }

    public NamedHost getTargetHost() {
        return new NamedHost(obj().optJSONObject(TARGET_HOST).toString());
    }

    /**
     * has() tells an omitted value (announcementSec was null) from a stored zero, because optLong
     * alone returns 0 in both cases.
     */
    public Long getAnnouncementSec() {
        if (!obj().has(ANNOUNCEMENT_SEC)) {
            return null;
        }
        return obj().optLong(ANNOUNCEMENT_SEC);
    }

    public int getMaxSwitchoverTimeMins() {
        return obj().optInt(MAX_SWITCHOVER_TIME_MINS);
    }

    /**
     * optString gives an empty string for a missing key, and valueOf then throws
     * IllegalArgumentException. The type must therefore be present and name an existing constant.
     */
    public MigrationBatchType getType() {
        return MigrationBatchType.valueOf(obj().optString(TYPE));
    }

    public OperationType getFailoverOperationType() {
        return OperationType.valueOf(obj().optString(FAILOVER_OPERATION_TYPE));
    }

    public long getFailoverTimeout() {
        return obj().optLong(FAILOVER_TIMEOUT);
    }

    public boolean isFailover() {
        return obj().optBoolean(FAILOVER);
    }

    /**
     * Returns null when no host was supplied, because getJSON left the key out. Otherwise the
     * nested object is turned back into a NamedHost.
     */
    public NamedHost getPrimaryTargetDomainHost() {
        if (!obj().has(PRIMARY_TARGET_DOMAIN_HOST)) {
            return null;
        }

        return new NamedHost(obj().optJSONObject(PRIMARY_TARGET_DOMAIN_HOST).toString());
    }

    public NamedHost getBackupTargetDomainHost() {
        if (!obj().has(BACKUP_TARGET_DOMAIN_HOST)) {
            return null;
        }

        return new NamedHost(obj().optJSONObject(BACKUP_TARGET_DOMAIN_HOST).toString());
    }

    public NamedHost getPrimaryTargetHost() {
        if (!obj().has(PRIMARY_TARGET_HOST)) {
            return null;
        }
        return new NamedHost(obj().optJSONObject(PRIMARY_TARGET_HOST).toString());
    }

    public NamedHost getBackupTargetHost() {
        if (!obj().has(BACKUP_TARGET_HOST)) {
            return null;
        }

        return new NamedHost(obj().optJSONObject(BACKUP_TARGET_HOST).toString());
    }

    public Long getTargetFarmId() {
        if (!obj().has(TARGET_FARM_ID)) {
            return null;
        }

        return obj().optLong(TARGET_FARM_ID);
    }

    public Long getTargetPdcNvoipFarmId() {
        if (!obj().has(TARGET_PDC_NVOIP_FARM_ID)) {
            return null;
        }

        return obj().optLong(TARGET_PDC_NVOIP_FARM_ID);
    }

    public Long getTargetBdcNvoipFarmId() {
        if (!obj().has(TARGET_BDC_NVOIP_FARM_ID)) {
            return null;
        }

        return obj().optLong(TARGET_BDC_NVOIP_FARM_ID);
    }

    public int getNasMigrationTimeoutMins() {
        return obj().optInt(NAS_MIGRATION_TIMEOUT);
    }

    public long getGroupId() {
        return obj().optLong(GROUP_ID);
    }

    /**
     * Returns null rather than an empty string when no board name was stored, unlike the
     * JDBCHost-derived getters below.
     */
    public String getBoardName() {
        if (!obj().has(BOARD_NAME)) {
            return null;
        }
        return obj().optString(BOARD_NAME);
    }

    public boolean isRecovered() {
        return obj().optBoolean(RECOVERED);
    }

    public boolean isEnabled() {
        return obj().optBoolean(ENABLED);
    }

    /**
     * These return an empty string, not null, when the matching JDBCHost was null.
     */
    public String getPrimaryHost() {return obj().optString(PRIMARY_HOST);}
    public String getPrimaryDC() {return obj().optString(PRIMARY_DC);}
    public String getBackupHost() {return obj().optString(BACKUP_HOST);}
    public String getBackupDc() {return obj().optString(BACKUP_DC);}
}
