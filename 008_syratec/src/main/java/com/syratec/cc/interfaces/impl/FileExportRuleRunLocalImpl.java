/*
 * Handle for one export run that reads and changes its entity's state, counters, timestamps and
 * processed flag. The state is stored as a number and is converted to and from
 * FileExportRuleRunState here. setState and both update methods also stamp the last heartbeat with
 * the current time, so any progress report refreshes it. The two counter methods instead run named
 * update queries against the row selected by primary key.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.FileExportRuleRunLocal;
import com.syratec.datamodel.entities.customer.FileExportRuleRun;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.interfaces.FileExportRuleRunValue;

public class FileExportRuleRunLocalImpl extends EntityLocalObject<FileExportRuleRun, FileExportRuleRunLocal, Long>
        implements FileExportRuleRunLocal {

    @Override
    public void setState(FileExportRuleRunValue.FileExportRuleRunState state,
                         FileExportRuleRunValue.InterruptionReason interruptionReason) {
        // Neither state nor interruptionReason may be null, because a value is read from each
        // unconditionally.
        FileExportRuleRun fileExportRuleRun = getEntity();
        fileExportRuleRun.setRunState(state.getStateValue());
        fileExportRuleRun.setInterruptionReason((interruptionReason.getReasonValue()));
        fileExportRuleRun.setLastHeartbeatTimestamp(System.currentTimeMillis());
    }

    @Override
    public FileExportRuleRunValue.FileExportRuleRunState getState() {
        // The stored number goes back through the enum's own valueOf(int) lookup; it is unboxed
        // first, so a null stored state cannot be converted.
        return FileExportRuleRunValue.FileExportRuleRunState.valueOf(getEntity().getRunState1().intValue());
    }

    @Override
    public void updateLastCDRSession(Long cdrSessionId, String cdrSessionUUID) {
        FileExportRuleRun fileExportRuleRun = getEntity();
        fileExportRuleRun.setLastExportedCDRSessionId(cdrSessionId);
        fileExportRuleRun.setLastHeartbeatTimestamp(System.currentTimeMillis());
    }

    @Override
    public void updateLastExportedCDRSessionTimestamp(long timeStamp) {
        FileExportRuleRun fileExportRuleRun = getEntity();
        fileExportRuleRun.setLastExportedCDRSessionTimestamp(timeStamp);
        fileExportRuleRun.setLastHeartbeatTimestamp(System.currentTimeMillis());
    }

    @Override
    public FileExportRuleRunValue toDto() {
        return getEntity().getFileExportRuleRunValue();
    }

    @Override
    public Long getDomainId() {
        return getEntity().getDomainId();
    }

    @Override
    public Long getRuleId() {
        // Goes through the linked rule entity, since create sets the rule through the session
        // rather than as a bare id.
        return getEntity().getFileExportRule().getId();
    }

    @Override
    public Long getFromTime() {
        return getEntity().getFromTime();
    }

    @Override
    public Long getLastExportedCDRSessionTimestamp() {
        return getEntity().getLastExportedCDRSessionTimestamp();
    }

    @Override
    public Long getToTime() {
        return getEntity().getToTime();
    }

    @Override
    public boolean isProcessed() {
        return getEntity().getProcessed();
    }

    @Override
    public void setProcessed() {
        getEntity().setProcessed(true);
    }

    @Override
    public Long getRecordsToExport() {
        return getEntity().getRecordsToExport();
    }

    @Override
    public void addRecordsToExport(Long recordsToExport) {
        // This is a bulk query run in the database, so Hibernate does not apply it to an entity
        // instance already loaded in this session; getRecordsToExport can then show the older
        // value until the entity is reloaded.
        getCurrentSession().getNamedQuery("FileExportRuleRun.updateRecordsToExport")
                .setParameter("count", recordsToExport)
                .setParameter("runId", getPrimaryKey())
                .executeUpdate();
    }

    @Override
    public Long getExportedRecords() {
        return getEntity().getExportedRecords();
    }

    @Override
    public void incrementExportedRecords() {
        // Same bulk path as addRecordsToExport: the change goes straight to the row with this
        // primary key and is not reflected in an already loaded entity read by getExportedRecords.
        getCurrentSession().getNamedQuery("FileExportRuleRun.incrementExportedRecords")
                .setParameter("runId", getPrimaryKey())
                .executeUpdate();
    }

    @Override
    public boolean isExportCompleted() {
        // The constant is on the left, so if getState yields null for an unknown number this
        // returns false instead of throwing.
        return FileExportRuleRunValue.FileExportRuleRunState.COMPLETED.equals(getState());
    }

}
