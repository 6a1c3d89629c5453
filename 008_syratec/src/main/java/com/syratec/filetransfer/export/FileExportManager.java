package com.syratec.filetransfer.export;

import com.syratec.cc.interfaces.FileExportException;
import com.syratec.inf.fileTransfer.interfaces.FilesExchange;

/**
 * Interface to the File Export Manager EJB, that manages the queue and execution of the
 * jobs used to export information from the servers to external locations. 
 *
 */
public interface FileExportManager {
    /**
     * Name under which this manager is registered and looked up as a service.
     */
    public static final String SERVICE_NAME = "FileExportManager";
    
    /**
     * Starts a run of the rule from fromTime on the given recording server and returns a long,
     * which cancelFileExportRuleRun later takes as ruleRunId.
     */
    public long startFileExportRuleRun(long domainId, long userId, long recordingServerId, long ruleId, long fromTime) throws FileExportException;
    /**
     * Cancels a run started by startFileExportRuleRun; failures are reported as
     * FileExportException.
     */
    public void cancelFileExportRuleRun(long domainId, long userId, long recordingServerId, long ruleRunId) throws FileExportException;

    /**
     * Completes rule run: removes it from rule runner queue and stops it if it is running (means every server mgr completes run) as well as removes the corresponding file transfer job. 
     * Doesn't throw any exception in order to prevent breaking status chain
     * @param domainId
     * @param ruleId
     * @param ruleRunId Since ruleRunId is not zero, then cleanup only mentioned rule run and its file transfer job.<br/>
     *        Also since ruleRunId is mentioned then checkOrphanedRuleRuns method will not be called.
     */
    void completeFileExportRuleRun(long domainId, long ruleId, long ruleRunId);
    
    /**
     * Checks the database for orphaned rule run rows (it means all ended executions and small enough queued/requested ones); 
     * and doesn't check for running, cancelling and etc and corresponding file transfer jobs
     * @param serverId
     */
    void checkOrphanedRuleRuns(long serverId);

    
    /**
     * Extension of File Synchronization function. Cleanup some old files and sync output folders 
     * @param domainId
     * @param ruleId
     */
    void enhancedExport(Long domainId, Long ruleId, FilesExchange ftpExchange);

}
