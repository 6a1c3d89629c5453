/*
 * Batch of domain migrations stored as JSON with a name, a numeric priority and a domains array.
 * The value constructor serializes each LmDomainMigration from its own JSON text, and getDomains
 * reverses that by rebuilding one object per array entry.
 */
package com.syratec.ha.batchprocessing.api;

import com.syratec.ha.migration.MigrationBatchPriority;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class LmBatch extends JSONBase {
    
    private static final long serialVersionUID = 1L;
    
    private static final String NAME = "name";
    
    private static final String PRIORITY = "priority";
    
    private static final String DOMAINS = "domains";
    
    public LmBatch(String name, MigrationBatchPriority priority, Collection<LmDomainMigration> domains) {
        super(getJson(name, priority, domains).toString());
    }
    
    private static JSONObject getJson(String name, MigrationBatchPriority priority, Collection<LmDomainMigration> domains) {
        JSONObject jsonObj = new JSONObject();
        // The puts run inside wrapException, so a failure such as a null priority stops the
        // remaining puts and leaves a partial object instead of throwing.
        wrapException(() -> {
            jsonObj.put(NAME, name);
            jsonObj.put(PRIORITY, priority.getPriority());
            jsonObj.put(DOMAINS, domains.stream().map(d -> wrapException(() -> new JSONObject(d.toString()))).collect(Collectors.toList()));
            return null;
        });
        return jsonObj;
    }
    
    public LmBatch(String json) {
        super(json);
    }
    
    public String getName() {
        return obj().optString(NAME);
    }
    
    public int getPriority() {
        return obj().optInt(PRIORITY);
    }
    
    public Collection<LmDomainMigration> getDomains() {
        ArrayList<LmDomainMigration> domains = new ArrayList<>();
        // A missing or non-array domains key gives an empty list; an entry that is not an object
        // is logged and skipped, so the result can be shorter than the array.
        JSONArray jsonArray = wrapException(() -> obj().getJSONArray(DOMAINS));
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                int index = i;
                wrapException(() -> domains.add(new LmDomainMigration(jsonArray.getJSONObject(index).toString())));
            }
        }
        
        return domains;
    }
}
