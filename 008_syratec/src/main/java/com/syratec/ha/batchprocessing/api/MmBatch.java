/*
 * Maintenance batch stored as JSON with a name, a numeric priority and a maintenanceGroups array.
 * The value constructor embeds each MmGroupMigration by reparsing its JSON text, and
 * getMaintenanceGroups rebuilds group objects from the array entries, so a batch round-trips
 * through its text.
 */
package com.syratec.ha.batchprocessing.api;

import com.syratec.ha.migration.MigrationBatchPriority;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MmBatch extends JSONBase {
    
    private static final long serialVersionUID = -5693172635417219009L;
    
    private static final String NAME = "name";
    
    private static final String PRIORITY = "priority";
    
    private static final String MAINTENANCE_GROUPS = "maintenanceGroups";
    
    public MmBatch(String name, MigrationBatchPriority priority, Collection<MmGroupMigration> mmGroupMigrations) {
        super(getJson(name, priority, mmGroupMigrations).toString());
    }
    
    private static JSONObject getJson(String name, MigrationBatchPriority priority, Collection<MmGroupMigration> mmGroupMigrations) {
        JSONObject jsonObj = new JSONObject();
        // All three puts sit in one wrapException: if priority is null, the exception is logged
        // and maintenanceGroups is never written.
        wrapException(() -> {
            jsonObj.put(NAME, name);
            jsonObj.put(PRIORITY, priority.getPriority());
            jsonObj.put(MAINTENANCE_GROUPS, mmGroupMigrations.stream().map(mmGroup -> wrapException(
    			() -> new JSONObject(mmGroup.toString()))).collect(Collectors.toList()));
            return null;
        });
        return jsonObj;
    }
    
    public MmBatch(String json) {
        super(json);
    }
    
    public String getName() {
        return obj().optString(NAME);
    }
    
    public int getPriority() {
        // 0 when the priority is absent.
        return obj().optInt(PRIORITY);
    }
    
    public Collection<MmGroupMigration> getMaintenanceGroups() {
        ArrayList<MmGroupMigration> mmGroupMigrations = new ArrayList<>();
        // Without the array the result is an empty list; entries that are not JSON objects are
        // logged and skipped, and the rest keep their order.
        JSONArray jsonArray = wrapException(() -> obj().getJSONArray(MAINTENANCE_GROUPS));
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                int index = i;
                wrapException(() -> mmGroupMigrations.add(new MmGroupMigration(jsonArray.getJSONObject(index).toString())));
            }
        }
        
        return mmGroupMigrations;
    }
}
