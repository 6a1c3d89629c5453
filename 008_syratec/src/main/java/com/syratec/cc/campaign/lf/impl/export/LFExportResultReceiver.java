/*
 * Wraps a preview result receiver for export reads. The order-id column named by orderTableIdAlias
 * is declared LONG and kept out of the records passed on, while the largest order id seen across
 * rows is tracked for getMaxOrderId.
 */
package com.syratec.cc.campaign.lf.impl.export;

import com.syratec.cc.campaign.lf.impl.preview.LFPreviewResultReceiver;
import com.syratec.cc.campaign.nlm.db.executors.MultiTypesResultReceiver;
import com.google.common.base.Objects;

import java.util.HashMap;
import java.util.Map;

public class LFExportResultReceiver implements MultiTypesResultReceiver {

    private final LFPreviewResultReceiver recordsReceiver;

    private final String orderTableIdAlias;

    /**
     * Starts at 0, so it stays 0 when no rows arrive.
     */
    private long maxOrderId = 0L;

    @Override
    public Type getExpectedType(String resultClmnName) {
        if (Objects.equal(orderTableIdAlias, resultClmnName)) {
            return Type.LONG;
        }
        return recordsReceiver.getExpectedType(resultClmnName);
    }

    @Override
    public void onResult(Map<String, Object> results) {
        // Unboxing needs a non-null Long in the alias column; rows with ids 7, 3 and 12 leave 12.
        // Copying the map before removing the alias leaves the caller's map untouched.
        maxOrderId = Math.max(maxOrderId, (long) results.get(orderTableIdAlias));
        Map<String, Object> crmFields = new HashMap<>(results);
        crmFields.remove(orderTableIdAlias);
        recordsReceiver.onResult(crmFields);
    }

    public LFExportResultReceiver(LFPreviewResultReceiver recordsReceiver, String orderTableIdAlias) {
        this.recordsReceiver = recordsReceiver;
        this.orderTableIdAlias = orderTableIdAlias;
    }

    public LFPreviewResultReceiver getRecordsReceiver() {
        return recordsReceiver;
    }

    public long getMaxOrderId() {
        return maxOrderId;
    }
}
