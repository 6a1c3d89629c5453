/*
 * Records the outcome of one batch operation as JSON: batch id, replication position, success and
 * skip counts, and a list of failures. The constructor serialises each Failure by parsing its
 * string form into a nested object. getFailures rebuilds Failure instances from that array, while
 * the other getters read single fields through obj().
 */
package com.syratec.ha.batchprocessing;

import com.syratec.ha.batchprocessing.api.Failure;
import com.syratec.ha.batchprocessing.api.JSONBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MigrationBatchOperationLocalResult extends JSONBase {
    private static final long serialVersionUID = 1L;
    private static final String BATCH_ID = "batchId";
    private static final String REPLICATION_POSITION = "replicationPosition";
    private static final String FAILURES = "failures";
    private static final String SUCCESS_COUNT = "successCount";
    private static final String SKIPPED_COUNT = "skippedCount";

    /**
     * failures must not be null because getJson streams over it. An empty collection gives an
     * empty array.
     */
    public MigrationBatchOperationLocalResult(long batchId, String replicationPosition, Collection<Failure> failures,
                                              long successCount, long skippedCount) {
       super(getJson(batchId, replicationPosition, failures, successCount, skippedCount).toString());
    }

    private static JSONObject getJson(long batchId, String replicationPosition, Collection<Failure> failures,
                                      long successCount, long skippedCount) {
        JSONObject jsonObj = new JSONObject();
        JSONBase.wrapException(() -> {
            jsonObj.put(BATCH_ID, batchId);
            // A null replicationPosition leaves no key, and getReplicationPosition then returns an
            // empty string.
            jsonObj.put(REPLICATION_POSITION, replicationPosition);
            jsonObj.put(FAILURES, failures.stream()
                    .map(d -> JSONBase.wrapException(() -> new JSONObject(d.toString())))
                    .collect(Collectors.toList()));
            jsonObj.put(SUCCESS_COUNT, successCount);
            jsonObj.put(SKIPPED_COUNT, skippedCount);
            return null;
        });
        return jsonObj;
    }

    public long getBatchId() {
        return obj().optLong(BATCH_ID);
    }

    public String getReplicationPosition() {
        return obj().optString(REPLICATION_POSITION);
    }

    /**
     * Returns a new list on each call. If no array is obtained the list stays empty, and each
     * element is converted in its own wrapException call.
     */
    public Collection<Failure> getFailures() {
        Collection<Failure> failures = new ArrayList<>();
        JSONArray jsonArray = JSONBase.wrapException(() -> obj().getJSONArray(FAILURES));
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // A copy of i is needed because the lambda may capture only effectively final
                // locals.
                int index = i;
                JSONBase.wrapException(() -> {
                    failures.add(new Failure(jsonArray.getJSONObject(index).toString()));
                    return null;
                });
            }
        }
        return failures;
    }

    public long getSuccessCount() {
        return obj().optLong(SUCCESS_COUNT);
    }

    public long getSkippedCount() {
        return obj().optLong(SKIPPED_COUNT);
    }
}
