/*
 * Extends the shared import result with a single counter of updated disposition records, which
 * starts at zero and is read and written through a plain property pair.
 */
package com.syratec.scheduler.sum.service;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(namespace = "http://service.admin.ws.syratec.com/")
public class DispositionsImportResult extends BasicImportResult {
    private long dispRecordsUpdated = 0;

    public long getDispRecordsUpdated() {
        return dispRecordsUpdated;
    }

    public void setDispRecordsUpdated(long dispRecordsUpdated) {
        this.dispRecordsUpdated = dispRecordsUpdated;
    }
}
