/*
 * Manager batch stored as JSON: a name, a numeric priority, a target data center id and a domains
 * array of MgrDomainMigration objects. The value constructor embeds each domain by reparsing its
 * toString JSON, and getDomains rebuilds domains from the array entries, so values survive a round
 * trip through the text.
 */
package com.syratec.ha.batchprocessing.api;

import com.syratec.ha.migration.MigrationBatchPriority;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MgrBatch extends JSONBase {
    
    private static final long serialVersionUID = 1L;
    
    private static final String NAME = "name";
    
    private static final String PRIORITY = "priority";
    
    private static final String TARGET_DATA_CENTER_ID = "targetDataCenterId";
    
    private static final String DOMAINS = "domains";
    
    public MgrBatch(String name, MigrationBatchPriority priority, long targetDataCenterId, Collection<MgrDomainMigration> domains) {
        super(getJson(name, priority, targetDataCenterId, domains).toString());
    }
    
    private static JSONObject getJson(String name, MigrationBatchPriority priority, long targetDataCenterId, Collection<MgrDomainMigration> domains) {
        JSONObject jsonObj = new JSONObject();
        // The priority is stored as the number from its getPriority, not as the enum, which is why
        // getPriority below returns an int; a null priority throws inside wrapException and leaves
        // later keys, including domains, unset.
        wrapException(() -> {
            jsonObj.put(NAME, name);
            jsonObj.put(PRIORITY, priority.getPriority());
            jsonObj.put(TARGET_DATA_CENTER_ID, targetDataCenterId);
            // Domains are written in the collection's iteration order, and getDomains reads them
            // back in that order.
            jsonObj.put(DOMAINS, domains.stream().map(d -> wrapException(() -> new JSONObject(d.toString()))).collect(Collectors.toList()));
            return null;
        });
        return jsonObj;
    }
    
    public MgrBatch(String json) {
        super(json);
    }
    
    public String getName() {
        return obj().optString(NAME);
    }
    
    public int getPriority() {
        return obj().optInt(PRIORITY);
    }
    
    /**
     * 0 when the key is missing.
     */
    public long getTargetDataCenterId() {
        return obj().optLong(TARGET_DATA_CENTER_ID);
    }
    
    public Collection<MgrDomainMigration> getDomains() {
        ArrayList<MgrDomainMigration> domains = new ArrayList<>();
        JSONArray jsonArray = wrapException(() -> obj().getJSONArray(DOMAINS));
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                int index = i;
                wrapException(() -> domains.add(new MgrDomainMigration(jsonArray.getJSONObject(index).toString())));
            }
        }
        
        return domains;
    }
}
