/*
 * Holds the same four fields as MigrDbDependentEventMsg. It builds the JSON text here, hands it to
 * JSONBase, and the getters read JSONBase's obj().
 */
package com.syratec.ha.migration;

import com.syratec.ha.batchprocessing.api.JSONBase;

import org.json.JSONObject;

public class MigrEventMsg extends JSONBase {
    private static final long serialVersionUID = 1L;
    private static final String DOMAIN_ID = "domainId";
    private static final String MIGR_ID = "migrId";
    private static final String EVENT_NAME = "eventName";
    private static final String EVENT_DATA = "eventData";

    public MigrEventMsg(long domainId, long migrId, final String eventName, final String eventData) {
        this(getJson(domainId, migrId, eventName, eventData));
    }

    /**
     * The string is passed unchanged to JSONBase.
     */
    public MigrEventMsg(String json) {
        super(json);
    }

    private static final String getJson(long domainId, long migrId, final String eventName, final String eventData) {
        final JSONObject jsonObj = new JSONObject();
        wrapException(() -> {
            jsonObj.put(DOMAIN_ID, domainId);
            jsonObj.put(MIGR_ID, migrId);
            jsonObj.put(EVENT_NAME, eventName);
            jsonObj.put(EVENT_DATA, eventData);
            return null;
        });
        return jsonObj.toString();
    }

    public long getDomainId() {
        // A missing key reads as 0 here and as optString's default in the string getters.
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
}
