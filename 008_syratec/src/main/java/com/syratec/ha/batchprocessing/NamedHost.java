/*
 * Pairs a numeric host id with a host name in a two-key JSON document. One constructor builds it
 * from values and the other from JSON text, such as the nested host objects inside MigrParams.
 */
package com.syratec.ha.batchprocessing;

import com.syratec.ha.batchprocessing.api.JSONBase;

import org.json.JSONObject;

public class NamedHost extends JSONBase {
    private static final long serialVersionUID = 1L;

    private static final String HOST_ID = "hostId";
    private static final String HOST_NAME = "hostName";

    public NamedHost(long hostId, String hostName) {
        super(create(hostId, hostName).toString());
    }

    private static JSONObject create(long hostId, String hostName) {
        JSONObject jsonObj = new JSONObject();
        JSONBase.wrapException(() -> {
            jsonObj.put(HOST_ID, hostId);
            jsonObj.put(HOST_NAME, hostName);
            return null;
        });
        return jsonObj;
    }

    public NamedHost(String json) {
        super(json);
    }

    public long getHostId() {
        return obj().optLong(HOST_ID);
    }

    /**
     * Returns an empty string when hostName was null, since put then wrote no key.
     */
    public String getHostName() {
        return obj().optString(HOST_NAME);
    }
}
