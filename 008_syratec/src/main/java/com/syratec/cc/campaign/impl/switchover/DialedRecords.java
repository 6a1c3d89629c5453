/*
 * Serializable holder that pairs a campaign id with the records dialed for it. Both fields are
 * public and final, and the collection is kept as the reference passed in. toString shows only the
 * campaign id, the record count and each record's id.
 */
package com.syratec.cc.campaign.impl.switchover;

import com.syratec.cc.campaign.nlm.interfaces.DialedRecordInfo;

import java.io.Serializable;
import java.util.Collection;

/**
 * <pre>
 *          Dialed RecordS Info
 * </pre>
 */
//-------------------------------------------------------------------------------
public class DialedRecords implements Serializable {

    //-------------------------------------------------------------------------------
    public final long campaignId;
    public final Collection<DialedRecordInfo> recordsInfo;

    //-------------------------------------------------------------------------------
    public DialedRecords(
                final long campaignId,
                final Collection<DialedRecordInfo> recordsInfo) {
        this.campaignId = campaignId;
        this.recordsInfo = recordsInfo;
    }

    //-------------------------------------------------------------------------------
    private String recordsInfoToString(
                                final int num) {
        final StringBuilder str = new StringBuilder();
        str.append("recordsInfo.size=").append(
                        recordsInfo != null ? recordsInfo.size() : "null");
        // A null collection prints as size=null and an empty one as size=0, with no braces.
        // Otherwise the ids follow: campaign 7 with ids 3 and 5 gives DialedRecords{ campaignId=7,
        // recordsInfo.size=2, recordsInfo {3, 5} }.
        if (recordsInfo != null && recordsInfo.size() > 0) {
            str.append(", recordsInfo {");
            boolean isFirstElement = true;
            for (DialedRecordInfo recordInfo : recordsInfo) {
                if (!isFirstElement) {
                    str.append(", ");
                } else {
                    isFirstElement = false;
                }
                str.append(recordInfo.id);
            }
            str.append("}");
        }
        return str.toString();
    }
    //-------------------------------------------------------------------------------
    @Override
    public String toString() {
        // getClass().getSimpleName() prints the runtime class name, so a subclass shows its own
        // name.
        return this.getClass().getSimpleName() + "{ campaignId=" + campaignId +
                        ", " + recordsInfoToString(10) + " }";
    }

}
