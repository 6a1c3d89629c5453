/*
 * Outcome of one operation on a batch, stored as JSON: the batch id, a replicated flag, a failures
 * array, and success and skipped counts. Its one constructor builds it only from those values, and
 * the getters read them back by parsing the text lazily.
 */
package com.syratec.ha.batchprocessing.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MigrationBatchOperationResult extends JSONBase {
    
    private static final long serialVersionUID = 1L;
    
    private static final String BATCH_ID = "batchId";
    
    private static final String REPLICATED = "replicated";
    
    private static final String FAILURES = "failures";
    
    private static final String SUCCESS_COUNT = "successCount";
    
    private static final String SKIPPED_COUNT = "skippedCount";
    
    public MigrationBatchOperationResult(long batchId, boolean replicated, Collection<Failure> failures, long successCount, long skippedCount) {
        super(getJson(batchId, replicated, failures, successCount, skippedCount).toString());
    }
    
    private static JSONObject getJson(long batchId, boolean replicated, Collection<Failure> failures, long successCount, long skippedCount) {
        JSONObject jsonObj = new JSONObject();
        wrapException(() -> {
            jsonObj.put(BATCH_ID, batchId);
            jsonObj.put(REPLICATED, replicated);
            // Each Failure is embedded by reparsing its toString text, so its string form must be
            // a JSON object; one that is not is logged when written, and getFailures skips that
            // entry on read.
            jsonObj.put(FAILURES, failures.stream().map(d -> wrapException(() -> new JSONObject(d.toString()))).collect(Collectors.toList()));
            jsonObj.put(SUCCESS_COUNT, successCount);
            jsonObj.put(SKIPPED_COUNT, skippedCount);
            return null;
        });
        return jsonObj;
    }
    
    public long getBatchId() {
        return obj().optLong(BATCH_ID);
    }
    
    public boolean getReplicated() {
        return obj().optBoolean(REPLICATED);
    }
    
    public Collection<Failure> getFailures() {
        Collection<Failure> failures = new ArrayList<>();
        // No failures key yields an empty collection; each entry becomes a Failure built from its
        // own JSON text, in array order.
        JSONArray jsonArray = wrapException(() -> obj().getJSONArray(FAILURES));
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                int index = i;
                wrapException(() -> failures.add(new Failure(jsonArray.getJSONObject(index).toString())));
            }
        }
        
        return failures;
    }
    
    public long getSuccessCount() {
        // Both counts default to 0 when absent.
        return obj().optLong(SUCCESS_COUNT);
    }
    
    public long getSkippedCount() {
        return obj().optLong(SKIPPED_COUNT);
    }
}
