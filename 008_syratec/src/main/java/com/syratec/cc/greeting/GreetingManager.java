/*
 * Manages voice greeting audio files for individual users and for skills (user groups) in the
 * domain and partition taken from the call center service. Lookups, upload setup and resets go to
 * the media file service, using upload parameters built from the socket type, partition, domain,
 * file extension and NAS id. Whenever a greeting file changes, its entry in the media file info
 * cache is reset and the change is reported to the domain's file replication session. Uploads are
 * handed out as remote one-shot wrappers that do this bookkeeping when they finish. Shared state
 * is the media cache, which is fetched lazily, and a set of user ids whose greeting path has
 * already been served.
 */
package com.syratec.cc.greeting;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.SafeUploadFile;
import com.syratec.cc.interfaces.UserGroupLocal;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.filerepl.FileUpdatesRegistry;
import com.syratec.filerepl.ReplicableFileType;
import com.syratec.filerepl.jmx.FileReplicationService;
import com.syratec.inf.MediaFileUtils;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.inf.interfaces.UploadFileParams;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.media.MediaFileServiceMBean;
import com.syratec.inf.utils.RemoteBlockFileUtil;
import com.syratec.net.Five9RemoteObject;
import com.syratec.service.VccServiceUtils;
import com.syratec.storage.FileStorageClient;
import com.syratec.storage.interfaces.FileStorage;
import com.syratec.telecom.media.MediaFileInfoCache;
import com.syratec.util.FileUtils;
import com.syratec.util.GUIDGenerator;
import com.syratec.util.NASFile;
import com.syratec.util.interfaces.NASFileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.io.OutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.Unreferenced;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.jboss.logging.Logger;

public class GreetingManager {

    private final CallCenterService ccs;
    private final Logger log;
    private final Long domainId;
    private final Long partitionId;

    /**
     * Starts out null and is filled on first use by resetGreetingInCache; while the lookup keeps
     * failing it stays null and is looked up again on each call.
     */
    private MediaFileInfoCache mediaCache;
    /**
     * User ids for which getUserGreetingPath has already reset the cache entry; access is guarded
     * by synchronizing on the set itself, and this class only adds to it.
     */
    Set<Long> agents = new HashSet<Long>();

    /**
     * Domain and partition ids are read once here and reused for every upload parameter set; the
     * logger is a child of the service's logger.
     */
    public GreetingManager(CallCenterService ccs) throws Exception {
        this.ccs = ccs;
        log = Logger.getLogger(ccs.getLogger().getName(), getClass().getSimpleName());
        domainId = ccs.getDomainId();
        partitionId = ccs.getPartitionId();
    }

    /**
     * Lets the caller choose the extension, while the private overload below always uses ".wav".
     */
    public UploadFileParams getUploadParams(String fileExtension) {
        return new UploadFileParams(ccs.getSocketType(), partitionId, domainId, fileExtension, getNasId());
    }

    private UploadFileParams getUploadParams() {
        return new UploadFileParams(ccs.getSocketType(), partitionId, domainId, ".wav", getNasId());
    }

    private MediaFileServiceMBean getMediaFileService() throws FinderException {
        return ccs.getMediaFileService();
    }

    /**
     * Any Throwable, including a failed service lookup, yields false, so "no greeting" and "lookup
     * failed" look the same to callers; only the log tells them apart.
     */
    public boolean userHasGreeting(Long userId) {
        try {
            NASFile file = getMediaFileService().getUserGreetingNASFile(getUploadParams(), userId);
            return (file != null);
        } catch (Throwable e) {
            log.warn("unexpected exception", e);
            return false;
        }
    }

    /**
     * The user is resolved by name from the cached user list, and an unknown name raises
     * ObjectNotFoundException. Any failure creating the media-service upload is wrapped in a
     * RemoteException with the cause kept. The result is wrapped so that completing the upload
     * also resets the cache and notifies replication.
     */
    public UploadFile getUserGreetingUploadInterface(String fileExtension, String username, Long originatorId)
            throws RemoteException, FinderException {
        UserValue userVal = ccs.getObjectsManager().getCache().getUsers().findByName(username);
        if (userVal == null) {
            throw new ObjectNotFoundException("Unbale to find user by name '" + username + "'");
        }
        Long userId = userVal.getId();
        SafeUploadFile uploadFileToNFS = null;
        try {
            uploadFileToNFS = getMediaFileService().getUserGreetingUploadInterface(getUploadParams(fileExtension),
                    userId);
        } catch (Throwable e) {
            RemoteException ex = new RemoteException("creating greeting file for user '" + username + "' failed", e);
            log.warn("getUserGreetingUploadInterface failed", ex);
            throw ex;
        }

        return new UploadGreeting(uploadFileToNFS, ccs.getFileReplicationService());
    }

    /**
     * Both a null result and any service failure reach the caller as FileNotFoundException: the
     * exception thrown for null is itself caught below and becomes the cause of the new one.
     */
    public NASFile getUserGreetingNASFile(Long userId) throws java.rmi.RemoteException, java.io.FileNotFoundException {
        NASFile file;
        try {
            file = getMediaFileService().getUserGreetingNASFile(getUploadParams(".wav"), userId);
            if (file == null) {
                throw new java.io.FileNotFoundException("greeting for user#" + userId);
            }
            return file;
        } catch (Throwable th) {
            // convert it to FileNotFoundException
            java.io.FileNotFoundException ex = new java.io.FileNotFoundException("greeting for user#" + userId);
            ex.initCause(th);
            throw ex;
        }
    }

    public File getUserGreetingPath(Long userId) throws java.rmi.RemoteException, java.io.FileNotFoundException {
        NASFile file;
        try {
            file = getMediaFileService().getUserGreetingNASFile(getUploadParams(".wav"), userId);
            if (file == null) {
                throw new java.io.FileNotFoundException("greeting for user#" + userId);
            }
            File result = file.getFile();

            // The set's add returns true only when the id was absent. As a result, the cache entry
            // for a given user's greeting is reset only on the first path request that user makes
            // during this manager's lifetime.
            boolean firstTime = false;
            synchronized (agents) {
                firstTime = agents.add(userId);
            }

            if (firstTime) {
                resetGreetingInCache(result.toString());
            }

            return result;
        } catch (Throwable th) {
            // convert it to FileNotFoundException
            java.io.FileNotFoundException ex = new java.io.FileNotFoundException("greeting for user#" + userId);
            ex.initCause(th);
            throw ex;
        }
    }

    /**
     * Unlike the NAS-file methods, exceptions from the media service propagate here unchanged.
     */
    public RemoteBlockFile getUserGreetingFile(Long userId) throws java.rmi.RemoteException,
            java.io.FileNotFoundException, javax.ejb.FinderException {
        if (log.isInfoEnabled())
            log.info("Attempting getUserGreeting for user " + userId);
        return getMediaFileService().getUserGreetingFile(getUploadParams(".wav"), userId);
    }

    public RemoteBlockFile getUserGreetingFile(String userName) throws java.rmi.RemoteException,
            java.io.FileNotFoundException, javax.ejb.FinderException {
        UserValue userVal = ccs.getObjectsManager().getCache().getUsers().findByName(userName);
        if (userVal == null) {
            throw new ObjectNotFoundException("Unbale to find user by name '" + userName + "'");
        }
        return getUserGreetingFile(userVal.getId());
    }

    /**
     * The NAS file is fetched before the reset so that its path and NAS id are still known
     * afterwards for the cache reset and the delete notice. If the user has no greeting, the
     * FileNotFoundException is thrown before anything is changed.
     */
    public void resetUserGreeting(Long userId) throws RemoteException, IOException, FinderException {
        NASFile greeting = getUserGreetingNASFile(userId);
        getMediaFileService().resetUserGreeting(getUploadParams(".wav"), userId);

        resetGreetingInCache(greeting.getFile().toString());

        ccs.getFileReplicationService().getReplicationSession(ccs.getDomainLocal())
                .onFileDeleted(greeting.relativePath, greeting.nasId, ReplicableFileType.GREETING);
    }

    /**
     * Protected hooks like this one wrap the static file, storage and stream helpers so that
     * subclasses can replace the I/O used by setUserGreeting.
     */
    protected long copyFile(File from, File to) throws IOException {
        return FileUtils.copyFile(from, to);
    }

    protected long copyRemoteBlockFile(RemoteBlockFile remoteBlockFile, OutputStream os) throws IOException {
        return RemoteBlockFileUtil.copyRemoteBlockFile(remoteBlockFile, os);
    }

    protected FileStorage getFileStorageClient() {
        return FileStorageClient.connect(domainId);
    }

    protected OutputStream getFileOutputStream(File file) throws FileNotFoundException {
        return new FileOutputStream(file);
    }

    protected NASFile createUserGreetingFile(UploadFileParams params, Long userId) {
        return MediaFileUtils.createUserGreetingFile(params, userId);
    }

    /**
     * Copies an existing recording into the user's greeting file. Without a file storage client
     * for the domain, the recording's NAS file is copied directly; otherwise the recording is
     * streamed from storage by its id. The byte count returned by either copy becomes the size in
     * the replication notice.
     */
    public void setUserGreeting(RecordingValue recording, Long userId) throws FinderException {
        NASFile greeting = createUserGreetingFile(getUploadParams(".wav"), userId);
        long size = 0;
        FileStorage fileStorage = getFileStorageClient();
        if (fileStorage == null) {
            try {
                size = copyFile(recording.getNasFile().getFile(), greeting.getFile());
            } catch (IOException e) {
                log.error("Cannot copy " + recording.getNasFile().getFile().toString() + " to "
                        + greeting.getFile().toString());
                // On a copy failure the method returns early, so the cache and replication are not
                // touched and the caller is not told.
                return;
            }
        } else {
            try {
                // Try-with-resources closes the output stream first and then the remote block
                // file, even when the copy throws.
                try (RemoteBlockFile remoteBlockFile = fileStorage.getRecording(domainId, recording.getId(), null)) {
                    try (OutputStream os = getFileOutputStream(greeting.getFile())) {
                        size = copyRemoteBlockFile(remoteBlockFile, os);
                    }
                }
            } catch (IOException e) {
                log.error("Error while copy " + recording.getNasFile().getFile().toString() + " to "
                        + greeting.getFile().toString());
                return;
            }

        }

        // Reached only after a successful copy.
        resetGreetingInCache(greeting.getFile().toString());
        ccs.getFileReplicationService().getReplicationSession(ccs.getDomainLocal())
                .onFileUpdated(greeting.relativePath, greeting.nasId, ReplicableFileType.GREETING, size);
    }

    /**
     * A remote, one-shot handle on a user greeting upload. uploadFile is set to null once execute
     * completes or uploadFailed runs. After that, a second execute returns the string "Fail:
     * second call" and further failure calls do nothing.
     */
    private class UploadGreeting extends Five9RemoteObject implements UploadFile, Unreferenced {
        private SafeUploadFile uploadFile;
        private final Logger log;
        private final FileReplicationService fileReplSrv;

        public UploadGreeting(SafeUploadFile uploadFileWorkhorse, FileReplicationService fileReplSrv)
                throws RemoteException {
            super(ccs.getSocketType());
            this.uploadFile = uploadFileWorkhorse;
            this.log =
                    Logger.getLogger(ccs.getLogger().getName(), this.getClass().getSimpleName());
            this.fileReplSrv = fileReplSrv;
        }

        @Override
        public synchronized Serializable execute() throws ParseException, RemoteException {
            if (uploadFile == null)
                return "Fail: second call";
            // The underlying upload runs first; if it throws, the cache and replication steps are
            // skipped and uploadFile stays set, so a later unreferenced call still reports the
            // failure.
            Serializable result = uploadFile.execute();

            String greetingFullPath = uploadFile.getFilename();
            resetGreetingInCache(greetingFullPath);

            File greetingFile = new File(greetingFullPath);
            NASFileUtil nasFileUtil = FileUtils.getNasFileUtil();
            // The relative path and NAS index are derived from the full filename, and the length
            // is read after the upload has written the file.
            fileReplSrv.getReplicationSession(ccs.getDomainLocal()).onFileUpdated(
                    nasFileUtil.getRelativePath(greetingFile), nasFileUtil.getNASIndex(greetingFile),
                    ReplicableFileType.GREETING, greetingFile.length());

            uploadFile.clean();
            uploadFile = null;
            return result;
        }

        @Override
        public RemoteBlockFile getUploadInterface() throws CreateException, RemoteException {
            return uploadFile.getUploadInterface();
        }

        @Override
        public synchronized void uploadFailed() throws RemoteException {
            if (null == uploadFile)
                return;
            uploadFile.uploadFailed();
            uploadFile = null;
        }

        /**
         * Called by the RMI runtime once no client holds a reference. An upload that has not
         * finished is treated as failed. The nested call to the synchronized uploadFailed
         * re-enters the same monitor.
         */
        @Override
        public synchronized void unreferenced() {
            if (uploadFile != null)
                try {
                    uploadFailed();
                } catch (RemoteException th) {
                    log.info("upload failed by unreferenced()", th);
                }
        }

        /**
         * During serialization the remote stub is sent instead of this object, so clients get a
         * remote reference rather than a copy.
         */
        private Object writeReplace() throws ObjectStreamException {
            return getRemoteStub();
        }
    }

    /**
     * The upload is keyed by the signature "skill_" plus the group id, and a failure from the
     * media service is wrapped in a RemoteException with its cause.
     */
    public UploadFile getSkillGreetingUploadInterface(UserGroupLocal ugl) throws RemoteException, FinderException {
        MediaFileServiceMBean mfs = ccs.getMediaFileService();

        SafeUploadFile uploadFileNFS = null;
        try {
            uploadFileNFS =
                    mfs.getGreetingUploadInterface(getUploadParams(".wav"), "skill_" + ugl.getId());
        } catch (Throwable e) {
            RemoteException ex =
                    new RemoteException("creating greeting file for skill '" + ugl.getName() + "' failed", e);
            log.warn("uploadSkillGreeting failed", ex);
            throw ex;
        }

        ugl.getGreeting();

        return new UploadSkillGreeting(ugl, uploadFileNFS, ccs.getFileReplicationService());
    }

    /**
     * Copies a skill greeting to a new GUID-based file under the destination group's signature,
     * built from its primary key. The source path is resolved against this manager's NAS id. If
     * the copy throws IOException, it propagates before the group's greeting is changed. On
     * success, the new relative path is stored on the group, reported to replication with the
     * copied size, and returned.
     */
    public String copySkillGreeting(String srcGreetingPath, UserGroupLocal destUserGroup) throws IOException {
        UploadFileParams params = getUploadParams(".wav");
        String signature = "skill_" + destUserGroup.getPrimaryKey();

        NASFile nasFile = MediaFileUtils.createGreetingPath(params, signature, GUIDGenerator.getSingleton());

        File srcFile = FileUtils.getNasFileUtil().getFullPath(params.nasId, srcGreetingPath);
        File dstFile = nasFile.getFile();

        log.debug("copyGreeting: srcFile = '" + srcFile + "', dstFile = '" + dstFile + "'");

        long size = FileUtils.copyFile(srcFile, dstFile);

        String newGreetingPath = nasFile.getRelativePath();
        destUserGroup.setGreeting(newGreetingPath);

        ccs.getFileReplicationService().getReplicationSession(ccs.getDomainLocal()).onFileUpdated(
                newGreetingPath, ccs.getGreetingManager().getNasId(), ReplicableFileType.SKILL_GREETING, size);

        return newGreetingPath;
    }

    /**
     * A remote, one-shot handle on a skill greeting upload. A null ugl marks it as finished or
     * failed, and skillName is kept separately so that log messages still work after ugl is
     * cleared.
     */
    private class UploadSkillGreeting extends Five9RemoteObject implements UploadFile, Unreferenced {
        private UserGroupLocal ugl;
        private final SafeUploadFile uploadFileNFS;
        private final Logger log;
        private final String skillName;
        private final FileReplicationService fileReplSrv;

        public UploadSkillGreeting(UserGroupLocal ugl, SafeUploadFile uploadFileNFS,
                                   FileReplicationService fileReplSrv) throws RemoteException {
            super(ccs.getSocketType());
            this.ugl = ugl;
            this.uploadFileNFS = uploadFileNFS;
            this.fileReplSrv = fileReplSrv;

            skillName = ugl.getName();
            log =
                    Logger.getLogger(ccs.getLogger().getName(), this.getClass().getSimpleName() + "." + skillName);
        }

        @Override
        public synchronized Serializable execute() throws ParseException, RemoteException {
            // Calling execute after a failure throws here instead of returning a string as the
            // user-greeting wrapper does.
            if (ugl == null) {
                String message =
                        "Trying to finish with success after fail for skill greeting for skill '" + skillName + "'";
                RuntimeException ex = new RuntimeException(message);
                log.error(message);
                throw ex;
            }
            log.info("Skill Greeting " + ugl.getName() + " successfully uploaded");

            UserGroupLocal userGroup = ugl;
            String oldGreetingPath = ugl.getGreeting();
            File newGreeting = new File(uploadFileNFS.getFilename());
            String newGreetingPathRelative = FileUtils.getNasFileUtil().getRelativePath(newGreeting);
            Serializable result = null;
            // The group is pointed at the new file before the upload is committed, and ugl is
            // cleared so unreferenced will not report a failure. If the commit throws, the old
            // path is restored, the file operation is rolled back and "Fail" is returned.
            ugl.setGreeting(newGreetingPathRelative);
            ugl = null;
            try {
                result = uploadFileNFS.execute();
            } catch (Throwable th) {
                userGroup.setGreeting(oldGreetingPath);
                uploadFileNFS.rollback();
                return "Fail";
            }
            uploadFileNFS.clean();

            FileUpdatesRegistry session = fileReplSrv.getReplicationSession(ccs.getDomainLocal());
            // The old file is reported as deleted only if the group had a path. For a first
            // greeting, where the path is null or "", only the update is sent.
            if (oldGreetingPath != null && oldGreetingPath.length() != 0) {
                session.onFileDeleted(oldGreetingPath, getNasId(),
                        ReplicableFileType.SKILL_GREETING);
            }
            session.onFileUpdated(newGreetingPathRelative, FileUtils.getNasFileUtil().getNASIndex(newGreeting),
                    ReplicableFileType.SKILL_GREETING, newGreeting.length());

            return result;
        }

        @Override
        public RemoteBlockFile getUploadInterface() throws CreateException, RemoteException {
            return uploadFileNFS.getUploadInterface();
        }

        /**
         * Errors from the underlying failure call are logged rather than rethrown, and the finally
         * block always clears ugl so that a later execute throws.
         */
        @Override
        public synchronized void uploadFailed() throws RemoteException {
            log.info("Skill greeting uploading failed; skill " + skillName);
            try {
                uploadFileNFS.uploadFailed();
            } catch (Exception e) {
                log.warn("Failed to rollback file operation", e);
            } finally {
                ugl = null;
            }
        }

        @Override
        public synchronized void unreferenced() {
            try {
                if (ugl != null) {
                    log.info("Network connection unexpectedly terminated; skill = " + skillName);
                    uploadFailed();
                }
            } catch (RemoteException e) {
                log.error("failed call to uploadFailed()", e);
            }
        }

        private Object writeReplace() throws ObjectStreamException {
            return getRemoteStub();
        }
    }

    /**
     * The cache service is fetched by name on first need. Failures are logged and retried on the
     * next call; while the cache cannot be reached, the reset is skipped and an error is logged.
     */
    protected void resetGreetingInCache(String filename) {
        // reset greeting in cache
        if (mediaCache == null)
            try {
                mediaCache = (MediaFileInfoCache) VccServiceUtils.getService("MediaFileInfoCache");
            } catch (Exception e) {
                log.error("error getting mediaFileInfoCache", e);
            }
        if (mediaCache == null)
            log.error("Can not access mediaFileInfoCache");
        else
            mediaCache.reset(filename);
    }

    /**
     * The NAS id comes from the prompt manager, so greeting files are placed on the same NAS as
     * prompts.
     */
    public Long getNasId() {
        return ccs.getPromptManager().getNasId();
    }
}
