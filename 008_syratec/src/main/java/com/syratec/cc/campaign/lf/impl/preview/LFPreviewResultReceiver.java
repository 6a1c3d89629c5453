/*
 * Collects preview rows as LFRecord objects in arrival order. The executor calls getExpectedType
 * for each column alias: the three master aliases are read as LONG, the aliases in crmFieldsMeta
 * as STR, and any other alias throws. onResult then builds one record per row, keyed by the master
 * id. The list returned by getLFRecords is the live internal list, so callers that change it, such
 * as the export task trimming its probe row, change the receiver's contents.
 */
package com.syratec.cc.campaign.lf.impl.preview;

import com.syratec.cc.campaign.lf.LFRecord;
import com.syratec.cc.campaign.nlm.db.executors.MultiTypesResultReceiver;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Map;

public class LFPreviewResultReceiver implements MultiTypesResultReceiver {
    private final Map<String, String> crmFieldsMeta;
    private final String masterTableIdAlias;
    private final String modifiedMasterFieldAlias;
    private final String createdMasterFieldAlias;
    private final ArrayList<LFRecord> result = new ArrayList<>();

    public ArrayList<LFRecord> getLFRecords() {
        return result;
    }


    @Override
    public Type getExpectedType(String resultClmnName) {
        if (Objects.equal(masterTableIdAlias, resultClmnName) || Objects.equal(createdMasterFieldAlias, resultClmnName) ||
                Objects.equal(modifiedMasterFieldAlias, resultClmnName)  ) {
            return Type.LONG;
        } else if (crmFieldsMeta.containsKey(resultClmnName)) {
            return Type.STR;
        } else {
            // A query that selects a column outside the known aliases fails here rather than being
            // silently ignored.
            throw new IllegalStateException("Unknown field alias " + resultClmnName);
        }
    }

    @Override
    public void onResult(Map<String, Object> results) {
        // The id column is cast to Long, which matches the LONG type declared for it above.
        CRMRecordValue record = new CRMRecordValue((Long) results.get(masterTableIdAlias));

        // When two aliases map to one field name, such as a phone number and its data column, the
        // value from whichever entry the map iterates later wins.
        for (Map.Entry<String, String> fieldMeta : crmFieldsMeta.entrySet()) {
            String fieldValue = (String) results.get(fieldMeta.getKey());

            // A null column leaves the field unset instead of storing an empty value.
            if (fieldValue != null) {
                record.setField(fieldMeta.getValue(), fieldValue);
            }
        }

        result.add(new LFRecord(record));
    }

    public LFPreviewResultReceiver(Map<String, String> crmFieldsMeta,
                                   String masterTableIdAlias,
                                   String modifiedMasterFieldAlias,
                                   String createdMasterFieldAlias
                                   ) {
        this.crmFieldsMeta = crmFieldsMeta;
        this.masterTableIdAlias = masterTableIdAlias;
        this.modifiedMasterFieldAlias = modifiedMasterFieldAlias;
        this.createdMasterFieldAlias = createdMasterFieldAlias;
    }
}
