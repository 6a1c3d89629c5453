/*
 * Extends the shared import result with three counters for CRM records deleted, inserted and
 * updated. Each starts at zero and is a plain get/set property, marshalled in the same namespace
 * as the base class.
 */
package com.syratec.scheduler.sum.service;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(namespace = "http://service.admin.ws.syratec.com/")
public class CrmImportResult extends BasicImportResult {
    /**
     * Counts are stored as given with no range check, so a negative value would be kept.
     */
    private long crmRecordsDeleted = 0;
    private long crmRecordsInserted = 0;
    private long crmRecordsUpdated = 0;

    public long getCrmRecordsDeleted() {
        return crmRecordsDeleted;
    }

    public void setCrmRecordsDeleted(long crmRecordsDeleted) {
        this.crmRecordsDeleted = crmRecordsDeleted;
    }

    public long getCrmRecordsInserted() {
        return crmRecordsInserted;
    }

    public void setCrmRecordsInserted(long crmRecordsInserted) {
        this.crmRecordsInserted = crmRecordsInserted;
    }

    public long getCrmRecordsUpdated() {
        return crmRecordsUpdated;
    }

    public void setCrmRecordsUpdated(long crmRecordsUpdated) {
        this.crmRecordsUpdated = crmRecordsUpdated;
    }
}
