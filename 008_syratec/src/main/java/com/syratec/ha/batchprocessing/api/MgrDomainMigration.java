/*
 * Single domain migration request kept as JSON text, with its own lazy parsing and error-logging
 * helper instead of a shared base class. A failover flag selects between two shapes: a planned
 * switchover with announcement and maximum switchover times, or a failover with only a timeout.
 * Getters read whichever keys exist, so fields of the other shape come back as 0 or null.
 */
package com.syratec.ha.batchprocessing.api;

import java.io.Serializable;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MgrDomainMigration implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private static final Logger LOG = LoggerFactory.getLogger(MgrDomainMigration.class.getName());
    
    private final String json;
    private transient volatile JSONObject obj = null;
    
    /**
     * Planned migration with failover false; a null announcementTimeSec is dropped by put, so
     * getAnnouncementTimeSec later returns null.
     */
    public MgrDomainMigration(long domainId, Long announcementTimeSec, long maxSwitchoverTimeSec) {
        JSONObject jsonObj = new JSONObject();
        wrapException(() -> {
            jsonObj.put(FAILOVER, false);
            jsonObj.put(DOMAIN_ID, domainId);
            jsonObj.put(ANNOUNCEMENT_TIME_SEC, announcementTimeSec);
            jsonObj.put(MAX_SWITCHOVER_TIME_SEC, maxSwitchoverTimeSec);
            return null;
        });
        
        this.json = jsonObj.toString();
    }
    
    /**
     * Failover with failover true and a timeout; the announcement and switchover keys are never
     * written, so getMaxSwitchoverTimeSec reads 0 for these objects.
     */
    public MgrDomainMigration(long domainId, long failoverTimeoutSec) {
        JSONObject jsonObj = new JSONObject();
        wrapException(() -> {
            jsonObj.put(FAILOVER, true);
            jsonObj.put(DOMAIN_ID, domainId);
            jsonObj.put(FAILOVER_TIMEOUT_SEC, failoverTimeoutSec);
            return null;
        });
        
        this.json = jsonObj.toString();
    }
    
    public MgrDomainMigration(String json) {
        this.json = json;
    }
    
    private JSONObject obj() {
        // Parsed once on demand; the volatile transient cache is empty after deserialization and
        // stays empty whenever parsing fails.
        if (obj == null) {
            obj = wrapException(() -> new JSONObject(new JSONTokener(json)));
        }
        return obj;
    }
    
    private static final String FAILOVER = "failover";
    
    private static final String DOMAIN_ID = "domainId";
    
    private static final String ANNOUNCEMENT_TIME_SEC = "announcementTimeSec";
    
    private static final String MAX_SWITCHOVER_TIME_SEC = "maxSwitchoverTimeSec";
    
    private static final String FAILOVER_TIMEOUT_SEC = "failoverTimeoutSec";
    
    public boolean isFailover() {
        // A missing flag reads as false, so text without the key is treated as a planned
        // migration.
        return obj().optBoolean(FAILOVER);
    }
    
    public long getDomainId() {
        return obj().optLong(DOMAIN_ID);
    }
    
    public Long getAnnouncementTimeSec() {
        if (!obj().has(ANNOUNCEMENT_TIME_SEC)) {
            return null;
        }
        return obj().optLong(ANNOUNCEMENT_TIME_SEC);
    }
    
    public long getMaxSwitchoverTimeSec() {
        return obj().optLong(MAX_SWITCHOVER_TIME_SEC);
    }
    
    public long getFailoverTimeoutSec() {
        return obj().optLong(FAILOVER_TIMEOUT_SEC);
    }
    
    private static <T> T wrapException(Callable<T> call) {
        try {
            return call.call();
        } catch (Exception e) {
            LOG.info("", e);
            return null;
        }
    }
    
    @Override
    public String toString() {
        return json;
    }
}
