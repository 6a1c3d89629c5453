package com.syratec.storage.interfaces;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.filerepl.ReplicationQueueItem;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.storage.impl.NASValue;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

/**
 * Remote file storage interface
 */
public interface FileStorage
{
    /**
     * Check NAS availability and file size
     * @param nasId NAS id
     * @param size if greater 0 then will check file size greater of equal given value
     * @param cmd NAS access command
     * @return true if all ok
     */
    boolean checkNas(long nasId, long size, String cmd, boolean checkAll) throws RemoteException;

    /**
     * Cut out DTMF sound tones from recording
     * @param accountId
     * @param recordingId
     * @param cause
     */
    boolean cutDTMF(long accountId, long recordingId, String cause) throws RemoteException;

    /**
     * Delete local file
     * @param accountId
     * @param relativePath
     * @return boolean
     */
    boolean deleteFile(long accountId, String relativePath) throws FileNotFoundException, RemoteException;

    /**
     * Delete local recording file
     * @param accountId
     * @param recUid
     * @return boolean
     */
    boolean deleteRecording(long accountId, long recUid) throws FileNotFoundException, RemoteException;

    /**
     * Delete besto resource
     * @param accountId
     * @param bestoId resource id
     * @param version besto version to delete
     * @return boolean
     */
    boolean deleteResource(long accountId, long bestoId, long version) throws FileNotFoundException, RemoteException;

    /**
     * @param accountId - hs account
     * @param attachmentId
     * @throws FileNotFoundException
     * @throws RemoteException
     */
    boolean deleteAttachment(long accountId, long attachmentId) throws FileNotFoundException, RemoteException;

    /**
     * Read local file to stream
     * @param accountId
     * @param relativePath
     * @param rnd
     * @return RemoteBlockFile
     */
    RemoteBlockFile getFile(long accountId, String relativePath, String rnd) throws FileNotFoundException, RemoteException;

    /**
     * Read sound prompt.
     * @param accountId
     * @param promptName
     * @param rnd connection id
     * @return RemoteBlockFile
     */
    RemoteBlockFile getPrompt(long accountId, String promptName, String rnd) throws IOException;

    /**
     * Read recording to stream
     * @param accountId
     * @param recUid
     * @param rnd
     * @return RemoteBlockFile
     */
    RemoteBlockFile getRecording(long accountId, long recUid, String rnd) throws FileNotFoundException, RemoteException;

    /**
     * Read besto resource
     * @param accountId
     * @param name filename
     * @param rnd connection id
     * @param mediaType accepted media type
     * @return RemoteBlockFile
     */
    RemoteBlockFile getResource(long accountId, String name, String rnd, String mediaType) throws RemoteException;

    /**
     * Check NAS connection. Uses the NAS parameters to validate connection.
     * @param nas NAS parameters
     * @return true if connection was successful otherwise false.
     */
    boolean testNasConnection(NASValue nas) throws IOException;

    /**
     * Reads the transcript identified by fuid for the account. rnd has the same role as in the
     * other read methods returning RemoteBlockFile.
     */
    RemoteBlockFile getTranscript(long accountId, String fuid, String rnd) throws FileNotFoundException, RemoteException;
    
    /**
     * Read attachment to stream.
     * @param accountId - hs accountId
     * @param attachmentId - hs attachmentId
     * @param rnd - request session id
     * @throws FileNotFoundException
     * @throws RemoteException
     */
    RemoteBlockFile getAttachment(long accountId, long attachmentId, String rnd) throws FileNotFoundException, RemoteException;

    /**
     * Notify agent file is uploaded
     * @param accountId
     * @param relativePath
     */
    void onFileSubmitted(long accountId, String relativePath) throws RemoteException;

    /**
     * Add files to replication specified by filename
     * @param accountId
     * @param relativePathList
     * @return number of queued elements
     */
    int onFileReplication(long accountId, Collection<ReplicationQueueItem> relativePathList) throws RemoteException;

    /**
     * Add recordings to replication
     * Queued item has recording ID as its ID, the destination NAS in flags.
     * @param accountId account id
     * @param recUidList list of recUIDs to replicate
     * @param queuedVerFid recording object with queued version fuid to check and mark queued.
     * @return number of queued elements
     */
    int onRecordingReplication(long accountId, Collection<RecordingReplicationValue> recUidList, RecordingValue queuedVerFid) throws RemoteException;

    /**
     * Add recordings to replication
     * Queued item has recording ID as its ID, the destination NAS in flags.
     * @param accountId account id
     * @param recUidList list of recUIDs to replicate
     * @return number of queued elements
     */
    int onRecordingReplication(long accountId, Collection<RecordingReplicationValue> recUidList) throws RemoteException;

    /**
     * Notify agent file is recorded
     * @param accountId account id
     * @param recUid recording id
     */
    void onRecordingSubmitted(long accountId, long recUid) throws RemoteException;

    /**
     * Notify agent besto resource is uploaded.
     * @param accountId account id
     * @param bestoId resource id
     * @param version resource version
     */
    void onResourceSubmitted(long accountId, long bestoId, long version) throws RemoteException;

    /**
     * Notify agent besto attachment is uploaded.
     * @param accountId - hs account id
     * @param attachmentId -hs attachment id
     * @throws RemoteException
     */
    void onAttachmentSubmitted(long accountId, long attachmentId) throws RemoteException;
    
    /**
     * Check if all the local NASes are responsive
     * @return true if all local NASes are responsive
     * @throws RemoteException
     */
    boolean ping() throws RemoteException;

    /**
     * AgentService should be notified before recordings being moved to/from regional.
     * Kept recordings moved to local NAS-es.
     * Deleted recordings moved to remote NAS-es.
     * @param localNasId always to local NAS id
     * @throws RemoteException
     */
    void afterKeepRecordingsInRegionChanged(long localNasId) throws RemoteException;

    /**
     * Write file locally
     * @param accountId
     * @param relativePath
     * @param rnd
     * @param flags
     * @return RemoteBlockFile
     */
    RemoteBlockFile writeFile(long accountId, String relativePath, String rnd, int flags) throws FileNotFoundException, RemoteException;

    /**
     * Write recording locally
     * @param accountId
     * @param recUid
     * @param rnd
     * @return RemoteBlockFile
     */
    RemoteBlockFile writeRecording(long accountId, long recUid, String rnd) throws FileNotFoundException, RemoteException;

    /**
     * Write besto locally
     * @param accountId
     * @param bestoId
     * @param version
     * @param rnd
     * @return RemoteBlockFile
     */
    RemoteBlockFile writeResource(long accountId, long bestoId, long version, String rnd) throws FileNotFoundException, RemoteException;
    
    /**
     * Write multi-channel attachment locally
     * @param accountId
     * @param attachmentId
     * @param rnd
     * @return RemoteBlockFile
     */
    RemoteBlockFile writeAttachment(long accountId, long attachmentId, String rnd) throws FileNotFoundException, RemoteException;

    /**
     * Get outbound multichannel attachment with ID on a NAS
     * @param nasId - nas Id.
     * @param attachmentId - attachment Id.
     * @param accountId - hs account
     * @return read stream for attached file
     * @throws RemoteException
     */
    RemoteBlockFile getOutboundAttachment(Long nasId, String attachmentId, long accountId) throws  RemoteException;

    /**
     * Get list of attachments on a NAS.
     * @param relativePath - path relative to NAS root directory
     * @param accountId - hs account
     * @param nasId - NAS ID to get list from.
     * @return list of attachments on a NAS.
     */
    List<String> getAttachmentList(String relativePath, Long nasId, long accountId) throws RemoteException;

    /**
     * Returns a minimal set of FileServiceAttachment data: file id, name
     * plus a boolean flag that indicates whether the file is currently available or not
     * @param accountId - account id to retrieve file paths
     * @param fileId - file id
     */
    FileServiceAttachment getFileServiceFileInformation(long accountId, String fileId);

    /**
     * Returns the requested file for reading.
     * @param accountId - account id to retrieve file paths
     * @param fileId - file id
     */
    RemoteBlockFile getFileServiceFile(long accountId, String fileId);
}
