package com.syratec.scheduler.sum.service;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * How the import operation went.
 */
@XmlRootElement(namespace = "http://service.admin.ws.syratec.com/")
public class ListImportResult extends BasicImportResult {
    private String listName;
    private long listRecordsInserted = 0;
    private long listRecordsDeleted = 0;
    private long crmRecordsInserted = 0;
    private long crmRecordsUpdated = 0;
    private long callNowQueued = 0;
    private long recordDispositionsReset = 0;


    public String getListName() {
        return listName;
    }

    /**
     * Surrounding quotes are stripped once on the way in, so a later get returns the bare name; a
     * null name throws here.
     */
    public void setListName(String listName) {
        this.listName = unQuote(listName);
    }

    /**
     * Number of records inserted in the list itself.
     */
    public long getListRecordsInserted() {
        return listRecordsInserted;
    }

    public void setListRecordsInserted(long listRecordsInserted) {
        this.listRecordsInserted = listRecordsInserted;
    }

    /**
     * Number of records deleted from the list itself.
     */
    public long getListRecordsDeleted() {
        return listRecordsDeleted;
    }

    public void setListRecordsDeleted(long listRecordsDeleted) {
        this.listRecordsDeleted = listRecordsDeleted;
    }

    /**
     * Number of records inserted in CRM table.
     */
    public long getCrmRecordsInserted() {
        return crmRecordsInserted;
    }

    public void setCrmRecordsInserted(long crmRecordsInserted) {
        this.crmRecordsInserted = crmRecordsInserted;
    }

    /**
     * Number of records updated in CRM table.
     */
    public long getCrmRecordsUpdated() {
        return crmRecordsUpdated;
    }

    public void setCrmRecordsUpdated(long crmRecordsUpdated) {
        this.crmRecordsUpdated = crmRecordsUpdated;
    }

    /**
     * Number of call-now requests queued.
     */
    public long getCallNowQueued() {
        return callNowQueued;
    }

    public void setCallNowQueued(long callNowQueued) {
        this.callNowQueued = callNowQueued;
    }

    /**
     * Number of record dispositions reset.
     */
    public long getRecordDispositionsReset() {
        return recordDispositionsReset;
    }

    public void setRecordDispositionsReset(long recordDispositionsReset) {
        this.recordDispositionsReset = recordDispositionsReset;
    }

    /**
     * Strips one matching pair of single, double or back quotes after trimming, e.g. " 'abc' "
     * becomes "abc" and "\"\"" becomes "". Mismatched or other enclosing characters, such as
     * "'abc\"", leave the input untouched, untrimmed as well.
     */
    private static String unQuote(String string) {
        String tmpString = string.trim();
        // too short to be enclosed in a pair of quotes
        if (tmpString.length() < 2)
            return string;
        char first = tmpString.charAt(0);
        char last = tmpString.charAt(tmpString.length() - 1);

        // A one-character name was handled above, so first and last here are different positions.
        if (first == last)
            switch (first) {
                case '\'':
                case '"':
                case '`':
                    return tmpString.substring(1, tmpString.length() - 1);
            }
        // Returns the original, not the trimmed string, so whitespace survives when nothing was
        // stripped.
        return string;
    }
}
