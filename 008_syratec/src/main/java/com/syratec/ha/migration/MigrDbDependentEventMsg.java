/*
 * Carries a domain id, migration id, event name and event data as one JSON string. toString,
 * equals and hashCode all use that string. It is parsed into a JSONObject only when a getter first
 * needs it, and the parsed object is cached.
 */
package com.syratec.ha.migration;

import com.syratec.dccom.DCComReplicationDependedMessage;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MigrDbDependentEventMsg extends DCComReplicationDependedMessage {
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger(MigrDbDependentEventMsg.class.getName());
    private static final String DOMAIN_ID = "domainId";
    private static final String MIGR_ID = "migrId";
    private static final String EVENT_NAME = "eventName";
    private static final String EVENT_DATA = "eventData";

    protected final String json;

    /**
     * Transient, so after deserialization it starts null and is rebuilt from json. Concurrent
     * first calls may each parse, and the last write is kept.
     */
    private transient volatile JSONObject obj = null;

    public MigrDbDependentEventMsg(long domainId, long migrId, final String eventName, final String eventData) {
        this(getJson(domainId, migrId, eventName, eventData));
    }

    public MigrDbDependentEventMsg(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }

    public long getDomainId() {
        // optLong yields 0 when the key is missing.
        return obj().optLong(DOMAIN_ID);
    }

    public long getMigrId() {
        return obj().optLong(MIGR_ID);
    }

    public String getEventName() {
        return obj().optString(EVENT_NAME);
    }

    public String getEventData() {
        return obj().optString(EVENT_DATA);
    }

    private static final String getJson(long domainId, long migrId, final String eventName, final String eventData) {
        final JSONObject jsonObj = new JSONObject();
        // A failing put is logged, and the JSON keeps only the keys written before it.
        wrapException(() -> {
            jsonObj.put(DOMAIN_ID, domainId);
            jsonObj.put(MIGR_ID, migrId);
            jsonObj.put(EVENT_NAME, eventName);
            jsonObj.put(EVENT_DATA, eventData);
            return null;
        });
        return jsonObj.toString();
    }

    protected JSONObject obj() {
        if(obj == null) {
            // If json cannot be parsed, obj stays null and parsing is tried again on the next
            // call.
            obj = wrapException(() -> new JSONObject(new JSONTokener(json)));
        }
        return obj;
    }

    protected static <T> T wrapException(Callable<T> call) {
        try {
            return call.call();
        } catch (Exception e) {
            LOG.info("", e);
            return null;
        }
    }

    @Override
    public int hashCode() {
        return json.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) return false;
        // Any object whose toString gives the same JSON text counts as equal, which matches
        // hashCode being the hash of json.
        return json.equals(obj.toString());
    }
}
