/*
 * Holds a data source record's id, its crmFk and the time it was added, all as public final longs.
 */
package com.syratec.cc.campaign.interfaces;

/**
 * DataSource record reference value.
 */
public class PdListRecordValue {
    public final long id, crmFk, timeAdded;

    public PdListRecordValue(long id, long crmFk, long timeAdded) {
        this.id = id;
        this.crmFk = crmFk;
        this.timeAdded = timeAdded;
    }
}
