/*
 * One domain's migration request held as JSON: the domain id, timing limits in seconds, target
 * host ids, target farm ids and a NAS timeout in minutes. The two value constructors differ only
 * in which farm fields they fill, and both go through getJson. Getters for nullable fields check
 * key presence first, so an absent key reads back as null; the other getters fall back to zero.
 */
package com.syratec.ha.batchprocessing.api;

import org.json.JSONObject;

public class LmDomainMigration extends JSONBase {
    
    private static final long serialVersionUID = 1L;
    
    private static final String DOMAIN_ID = "domainId";
    
    private static final String ANNOUNCEMENT_TIME_SEC = "announcementTimeSec";
    
    private static final String MAX_SWITCHOVER_TIME_SEC = "maxSwitchoverTimeSec";
    
    private static final String PRIMARY_TARGET_HOST_ID = "primaryTargetHostId";
    
    private static final String BACKUP_TARGET_HOST_ID = "backupTargetHostId";
    
    private static final String TARGET_FARM_ID = "targetFarmId";
    
    private static final String PDC_TARGET_FARM_ID = "pdcTargetFarmId";
    
    private static final String BDC_TARGET_FARM_ID = "bdcTargetFarmId";
    
    private static final String TARGET_PDC_NVOIP_FARM_ID = "targetPdcNvoipFarmId";
    
    private static final String TARGET_BDC_NVOIP_FARM_ID = "targetBdcNvoipFarmId";
    
    private static final String NAS_MIGRATION_TIMEOUT = "nasMigrationTimeoutMins";
    
    /**
     * Older form with one shared target farm id; it leaves the separate PDC and BDC farm ids null,
     * so those keys are absent and getPdcTargetFarmId and getBdcTargetFarmId return null for such
     * objects.
     */
    @Deprecated
    public LmDomainMigration(long domainId,
                             Long primaryTargetHostId,
                             Long backupTargetHostId,
                             Long targetFarmId,
                             Long targetPdcNvoipFarmId,
                             Long targetBdcNvoipFarmId,
                             int nasMigrationTimeoutMins,
                             Long announcementTimeSec,
                             long maxSwitchoverTimeSec) {
        super(getJson(domainId,
                      primaryTargetHostId,
                      backupTargetHostId,
                      targetFarmId,
                      null,
                      null,
                      targetPdcNvoipFarmId,
                      targetBdcNvoipFarmId,
                      nasMigrationTimeoutMins,
                      announcementTimeSec,
                      maxSwitchoverTimeSec).toString());
    }
    
    /**
     * Current form: the PDC and BDC target farms are given separately and the single targetFarmId
     * is passed as null, so that key is left out.
     */
    public LmDomainMigration(long domainId,
                             Long primaryTargetHostId,
                             Long backupTargetHostId,
                             Long pdcTargetFarmId,
                             Long bdcTargetFarmId,
                             Long targetPdcNvoipFarmId,
                             Long targetBdcNvoipFarmId,
                             int nasMigrationTimeoutMins,
                             Long announcementTimeSec,
                             long maxSwitchoverTimeSec) {
        super(getJson(domainId,
                      primaryTargetHostId,
                      backupTargetHostId,
                      null,
                      pdcTargetFarmId,
                      bdcTargetFarmId,
                      targetPdcNvoipFarmId,
                      targetBdcNvoipFarmId,
                      nasMigrationTimeoutMins,
                      announcementTimeSec,
                      maxSwitchoverTimeSec).toString());
    }
    
    private static JSONObject getJson(long domainId,
                                      Long primaryTargetHostId,
                                      Long backupTargetHostId,
                                      Long targetFarmId,
                                      Long pdcTargetFarmId,
                                      Long bdcTargetFarmId,
                                      Long targetPdcNvoipFarmId,
                                      Long targetBdcNvoipFarmId,
                                      int nasMigrationTimeoutMins,
                                      Long announcementTimeSec,
                                      long maxSwitchoverTimeSec) {
        // org.json's put drops the key when the value is null, which is how a null Long argument
        // becomes an absent field; for example, a null announcementTimeSec writes no
        // announcementTimeSec key and getAnnouncementTimeSec then returns null.
        JSONObject jsonObj = new JSONObject();
        // Any exception from a put is logged and stops the remaining puts, and the object is
        // returned with whatever was added so far.
        wrapException(() -> {
            jsonObj.put(DOMAIN_ID, domainId);
            jsonObj.put(ANNOUNCEMENT_TIME_SEC, announcementTimeSec);
            jsonObj.put(MAX_SWITCHOVER_TIME_SEC, maxSwitchoverTimeSec);
            jsonObj.put(PRIMARY_TARGET_HOST_ID, primaryTargetHostId);
            jsonObj.put(BACKUP_TARGET_HOST_ID, backupTargetHostId);
            jsonObj.put(TARGET_FARM_ID, targetFarmId);
            jsonObj.put(PDC_TARGET_FARM_ID, pdcTargetFarmId);
            jsonObj.put(BDC_TARGET_FARM_ID, bdcTargetFarmId);
            jsonObj.put(TARGET_PDC_NVOIP_FARM_ID, targetPdcNvoipFarmId);
            jsonObj.put(TARGET_BDC_NVOIP_FARM_ID, targetBdcNvoipFarmId);
            
            // Always written because the timeout is a primitive int; a value of 0 is stored as 0,
            // not omitted.
            jsonObj.put(NAS_MIGRATION_TIMEOUT, nasMigrationTimeoutMins);
            return null;
        });
        return jsonObj;
    }
    
    public LmDomainMigration(String json) {
        super(json);
    }
    
    public long getDomainId() {
        // A missing or non-numeric domainId reads as 0.
        return obj().optLong(DOMAIN_ID);
    }
    
    public Long getAnnouncementTimeSec() {
        // The presence check separates "not set" (null) from a stored value; a present but
        // non-numeric value still reads as 0 through optLong.
        if (!obj().has(ANNOUNCEMENT_TIME_SEC)) {
            return null;
        }
        return obj().optLong(ANNOUNCEMENT_TIME_SEC);
    }
    
    public long getMaxSwitchoverTimeSec() {
        // Primitive return, so a missing value reads as 0 rather than null.
        return obj().optLong(MAX_SWITCHOVER_TIME_SEC);
    }
    
    public Long getPrimaryTargetHostId() {
        // Same presence rule as getAnnouncementTimeSec: {"primaryTargetHostId":7} gives 7, and an
        // object without the key gives null.
        if (!obj().has(PRIMARY_TARGET_HOST_ID)) {
            return null;
        }
        return obj().optLong(PRIMARY_TARGET_HOST_ID);
    }
    
    public Long getBackupTargetHostId() {
        if (!obj().has(BACKUP_TARGET_HOST_ID)) {
            return null;
        }
        return obj().optLong(BACKUP_TARGET_HOST_ID);
    }
    
    public Long getPdcTargetFarmId() {
        if (!obj().has(PDC_TARGET_FARM_ID)) {
            return null;
        }
        return obj().optLong(PDC_TARGET_FARM_ID);
    }
    
    public Long getBdcTargetFarmId() {
        if (!obj().has(BDC_TARGET_FARM_ID)) {
            return null;
        }
        return obj().optLong(BDC_TARGET_FARM_ID);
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
        // A missing key reads as 0 minutes.
        return obj().optInt(NAS_MIGRATION_TIMEOUT);
    }
    
    @Override
    public String toString() {
        return json;
    }
}
