/*
 * Holds the outcome of one import run: a success flag and failure text, counts of upload errors
 * and duplicate keys, warning counts per type, the key fields used, per-row troubles, the imported
 * rows and an identifier. Subclasses add their own counters and can start from another result
 * through the protected copy constructor. The root-element annotation lets JAXB marshal it in the
 * given namespace, and it is Serializable. The two collection getters create empty lists on
 * demand, and the setters store whatever reference they are given.
 */
package com.syratec.scheduler.sum.service;

import com.syratec.scheduler.sum.ImportResult;
import com.syratec.util.FieldAppender;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Shared part of import results.
 */
@XmlRootElement(namespace = "http://service.admin.ws.syratec.com/")
public class BasicImportResult implements Serializable {
    private boolean isSuccess;
    private String failureMessage;
    private long uploadErrorsCount;
    private long uploadDuplicatesCount;
    /**
     * Maps a warning type to how many times it occurred; it may be null, since nothing here
     * creates it on demand.
     */
    private Map<String, Long> warningsCount;
    private String[] keyFields;

    private Collection<ImportTrouble> importTroubles;
    private Collection<ImportResult.ImportedRow> importedRows;
    private String importIdentifier;

    public BasicImportResult() {}

    /**
     * Makes a partial copy: the key array is cloned and the two collections go into new
     * ArrayLists, so changes to the copy's arrays and lists leave the original's untouched. The
     * warnings map and the element objects are shared with the original.
     */
    protected BasicImportResult(BasicImportResult other) {
        isSuccess = other.isSuccess();
        failureMessage = other.getFailureMessage();
        uploadErrorsCount = other.getUploadErrorsCount();
        uploadDuplicatesCount = other.getUploadDuplicatesCount();
        warningsCount = other.getWarningsCount();
        if (other.getKeyFields() != null) {
            keyFields = other.getKeyFields().clone();
        }

        // Reads the fields directly rather than through the getters, so a null collection stays
        // null in the copy and the original is not given an empty list as a side effect.
        if (other.importTroubles != null)
            importTroubles = new ArrayList<ImportTrouble>(other.importTroubles);

        if (other.importedRows != null)
            importedRows = new ArrayList<ImportResult.ImportedRow>(other.importedRows);

        importIdentifier = other.getImportIdentifier();
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    /**
     * The failure message, if any.
     */
    public String getFailureMessage() {
        return failureMessage;
    }

    public void setFailureMessage(String failureMessage) {
        this.failureMessage = failureMessage;
    }

    /**
     * How many errors occurred during parsing the upload.
     */
    public long getUploadErrorsCount() {
        return uploadErrorsCount;
    }

    public void setUploadErrorsCount(long uploadErrorsCount) {
        this.uploadErrorsCount = uploadErrorsCount;
    }

    /**
     * How many duplicate key values were found during parsing the upload.
     */
    public long getUploadDuplicatesCount() {
        return uploadDuplicatesCount;
    }

    public void setUploadDuplicatesCount(long uploadDuplicatesCount) {
        this.uploadDuplicatesCount = uploadDuplicatesCount;
    }

    /**
     * Warnings count: how many of different warning types occurred during import.
     */
    public Map<String, Long> getWarningsCount() {
        return warningsCount;
    }

    public void setWarningsCount(Map<String, Long> warningsCount) {
        this.warningsCount = warningsCount;
    }

    /**
     * The fields that formed a key for the import operation.
     */
    public String[] getKeyFields() {
        return keyFields;
    }

    /**
     * Keeps the caller's array itself; only the copy constructor clones it.
     */
    public void setKeyFields(String[] keyFields) {
        this.keyFields = keyFields;
    }

    /**
     * Errors, warnings, and infos concerning specific rows that were processed.
     */
    public Collection<ImportTrouble> getImportTroubles() {
        // Creates and stores an empty list on first access, so this never returns null and callers
        // can add troubles straight into the returned collection.
        if (importTroubles == null)
            importTroubles = new ArrayList<ImportTrouble>();
        return importTroubles;
    }

    /**
     * Stores the reference as given; a null here is turned back into an empty list by the next
     * get.
     */
    public void setImportTroubles(Collection<ImportTrouble> importTroubles) {
        this.importTroubles = importTroubles;
    }

    /**
     * Which rows were processed and updated/inserted.
     */
    public Collection<ImportResult.ImportedRow> getImportedRows() {
        // Same on-demand creation as for troubles: after the first call the field is never null
        // until it is set to null again.
        if (importedRows == null)
            importedRows = new ArrayList<ImportResult.ImportedRow>();
        return importedRows;
    }

    public void setImportedRows(Collection<ImportResult.ImportedRow> importedRows) {
        this.importedRows = importedRows;
    }

    /**
     * An opaque identifier of the import.
     */
    public String getImportIdentifier() {
        return importIdentifier;
    }

    public void setImportIdentifier(String importIdentifier) {
        this.importIdentifier = importIdentifier;
    }

    /**
     * Delegates the text form to FieldAppender rather than listing the fields by hand.
     */
    public String toString() {
        return FieldAppender.objectToString(this);
    }
}
