/*
 * Declares the entry points of the file-transfer service. It reacts to changes in domains,
 * destinations, rules, campaigns, recordings and transcripts, queues file exports and downloads,
 * and manages mandates and domain schedules. It also checks credentials, starts and cancels export
 * rule runs, and answers liveness pings. Many methods declare the checked RemoteException, so
 * callers must handle or propagate remote failures. Others declare DatabaseException,
 * FinderException, ParseConfigException or the file-export and transfer exceptions.
 */
package com.syratec.inf.fileTransfer.interfaces;

import com.syratec.cc.interfaces.FileExportException;
import com.syratec.cc.interfaces.FileExportQueueValue;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.db.DatabaseException;
import com.syratec.inf.fileTransfer.common.FTCreateConnectionException;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.FTException;
import com.syratec.inf.fileTransfer.core.FTDataPart;
import com.syratec.inf.fileTransfer.core.FTTaskBufferId;
import com.syratec.inf.fileTransfer.core.node.FTMandate;
import com.syratec.inf.media.shaperConf.ParseConfigException;
import com.syratec.upload.TransferCallback;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.ejb.FinderException;

public interface FilesExchange {
    
    public boolean afterFtpDestinationsUpdate(final Long domainId) throws RemoteException;

    public boolean afterTranscriptSubmitted(long transcriptId, String path) throws RemoteException;

    /**
     * Same as the two-argument overload plus an explicit isThread flag.
     */
    public boolean afterTranscriptSubmitted(long transcriptId, String path, final boolean isThread) throws RemoteException;

    public void notifyRuleUpdated(Long domainId, Long fileExportRuleId, long newVersion);

    /**
     * Returns nothing and declares no checked exception, so the TransferCallback watcher passed
     * with handleId is the caller's channel for the outcome.
     */
    public void download(
            Long domainId,
            String sourcePath,
            String targetPath,
            final FTCredentials credentials,
            Long userId,
            final TransferCallback watcher,
            final Long handleId);

    // returns warning if any
    public String configureDomainSchedule(String domainIdOrName, String jsonConfig) throws ParseConfigException, DatabaseException;

    public Set<FTMandate> getMandates();

    public void grantMandate(long userId, long toDomainId, long toUserRoleId) throws DatabaseException;

    public void revokeMandate(long mandateId) throws DatabaseException;

    public void onChange(FTDataPart dataPart);

    public int onFileExport(final long partitionId, final Collection<FileExportQueueValue> exportRecords) throws RemoteException;

    /**
     * Adds the RecordingValue list to the export call; both overloads return an int and are keyed
     * by partitionId.
     */
    public int onFileExport(final long partitionId, final Collection<FileExportQueueValue> exportRecords, final List<RecordingValue> recordingValues) throws RemoteException;

    /**
     * Has the same parameters and return type as the three-argument onFileExport; only the name
     * differs in this declaration.
     */
    public int onFileExportSync(final long partitionId, final Collection<FileExportQueueValue> exportRecords, final List<RecordingValue> recordingValues) throws RemoteException;

    public boolean onFileRequest(long forDomainId, long fileRequestId, final TransferCallback watcher) throws RemoteException;

    public void rereadDomains();

    public void onCampaignUpdate(final Long domainId, final Long campaignId);

    public void domainSync();

    /**
     * Pings the backend to perform a connection liveness test
     *
     * @return returns <code>true</code> if backend is alive
     */
    public boolean ping() throws RemoteException;

    public int pingBalancePoolId() throws RemoteException;

    public boolean rereadBuffer(final FTTaskBufferId taskBufferId, final FTCredentials credentials, final CustomerInfo replyTo);

    /**
     * Parallels FTTaskBuffer.registerCallback, but addresses the buffer by FTTaskBufferId and a
     * handle instead of holding the buffer.
     */
    public void registerCallback(final TransferCallback watcher, final FTTaskBufferId taskBufferId, final Long handle);

    public void onRecording(final long domainId, final RecordingValue recordingValue);

    public boolean setFtpUploadPaused(final Long domainId, final boolean pausedStatus) throws RemoteException;

    public boolean setDeleteRecordingsOnFTPUpload(final Long domainId, final boolean deleteFlag) throws RemoteException;

    /**
     * Deprecated; returns a String and declares plain Exception, unlike testCredentials, which
     * returns a boolean.
     */
    @Deprecated
    public String validateCredentials(final FTCredentials credentials, final Long domainId) throws Exception;

    @Deprecated
    public String validateCredentials(final Long domainId, final Long userId, final FTCredentials credentials, final Long timeout) throws Exception;

    /**
     * Lists FTCreateConnectionException apart from FTException and RemoteException, so callers can
     * tell a failed connection from other errors; also takes creator and callId.
     */
    public boolean testCredentials(final Long domainId, final Long userId, final FTCredentials credentials, final String creator, final String callId, final Long timeout) throws FTException, FTCreateConnectionException, RemoteException;

    /**
     * Returns a long; cancelFileExportRuleRun takes a runId along with the same domain, rule and
     * user ids.
     */
    public long startFileExportRuleRun(Long domainId, Long ruleId, Long userId, Long startTimeMillis, Long endTimeMillis) throws RemoteException, FileExportException;

    public void cancelFileExportRuleRun(Long domainId, Long ruleId, Long runId, Long userId) throws RemoteException, FileExportException;

    public void enhancedExport(Long domainId, Long fileExportRuleId) throws RemoteException;

    public void syncRecordingPathPattern(Long domainId) throws FinderException;
    
}
