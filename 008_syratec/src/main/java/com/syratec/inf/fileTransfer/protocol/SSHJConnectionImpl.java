/*
 * Opens and drives an SFTP session through sshj on behalf of the transfer framework's base
 * connection class. login() connects an SSHClient, authenticates, and opens a StatefulSFTPClient;
 * a non-null SFTP client is the logged-in state that mustBeLoggedIn() checks before cd, mkdir,
 * cdParent and transfer run. transfer() holds the base-class lock while it dispatches to upload,
 * download or delete. Upload and download wrap the data stream in an InputStreamTiming watchdog
 * and run one of the inner runnables inside a TransferFile, which can be given a timeout from the
 * task deadline. Afterwards each method checks the outcome against remote file sizes or recorded
 * errors before it marks the task finished.
 */
package com.syratec.inf.fileTransfer.protocol;

import com.syratec.inf.fileTransfer.common.FTCreateConnectionException;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.FTException;
import com.syratec.inf.fileTransfer.core.FTRemoteDirImpl;
import com.syratec.inf.fileTransfer.core.FTTask;
import com.syratec.inf.fileTransfer.core.FTTaskExecutionResult;
import com.syratec.inf.fileTransfer.core.connection.FTConnectionCommonImpl;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTConnection;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteDir;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.media.InputStreamProxy;
import com.syratec.upload.FTPUtilities;
import com.syratec.upload.InputStreamTiming;
import com.syratec.upload.TransferFile;
import com.syratec.upload.TransferStatus;
import com.syratec.util.InvalidStateException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.UnknownHostException;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.sftp.OpenMode;
import net.schmizz.sshj.sftp.RemoteFile;
import net.schmizz.sshj.sftp.StatefulSFTPClient;
import net.schmizz.sshj.transport.verification.PromiscuousVerifier;
import net.schmizz.sshj.userauth.method.AuthKeyboardInteractive;
import net.schmizz.sshj.userauth.method.AuthMethod;
import net.schmizz.sshj.userauth.method.AuthPassword;
import net.schmizz.sshj.userauth.method.AuthPublickey;
import net.schmizz.sshj.userauth.method.PasswordResponseProvider;
import net.schmizz.sshj.userauth.password.PasswordFinder;
import net.schmizz.sshj.userauth.password.PasswordUpdateProvider;
import net.schmizz.sshj.userauth.password.Resource;

import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;

/**
 * The base class supplies currentDir, iConnection, the lock and the error-reporting helpers; only
 * login() and transfer() take the lock here, while navigation calls run without it.
 */
public class SSHJConnectionImpl extends FTConnectionCommonImpl implements FTConnection {

    private static final Logger LOG = Logger.getLogger(SFTPConnectionImpl.class);
    /**
     * Shared by every instance; it only supplies the random suffix for temporary upload names.
     */
    static final Random randomNumberGenerator = new Random();
    /**
     * Set in login() and cleared by closeSession(), logout() or a failed login; it carries the
     * transport that the SFTP client runs over.
     */
    private SSHClient sshClient = null;
    /**
     * Non-null exactly while logged in: isLoggedIn(), mustBeLoggedIn() and toString() all test
     * this field rather than sshClient.
     */
    private net.schmizz.sshj.sftp.StatefulSFTPClient statefulSFTPClient = null;

    /**
     * Only stored and exposed through the getter and setter; login() builds its key authentication
     * from the credentials' user keys, not from this file.
     */
    private File ourKeyFile;

    public SSHJConnectionImpl(FTAssistant assistant, File ourKeyFile) {
        super(assistant);
        this.ourKeyFile = ourKeyFile;
    }

    public File getOurKeyFile() {
        return ourKeyFile;
    }

    public void setOurKeyFile(File ourKeyFile) {
        this.ourKeyFile = ourKeyFile;
    }

    /**
     * Descends from the deepest directory shared with currentDir to the target, creating missing
     * levels when createIfNeed is set; currentDir is extended one name at a time, only after the
     * server accepts that step.
     */
    public boolean cd(FTRemoteDir dir, boolean createIfNeed)
            throws FTException, InvalidStateException {
        final String commandName = "cd";
        mustBeLoggedIn(commandName);

        // Example: currentDir a and target a/b/c give a common length of 1, so the loop changes
        // into b and then into c.
        int commonPartLen = FTUtil.getLengthOfCommonPart(
                currentDir.getDirs(), dir.getDirs());
        for (int i = commonPartLen; i < dir.getDirs().length; ++i) {
            // Tracks which SFTP call is running so the outer catch can report whether creating or
            // entering the directory failed.
            FTException.FailCause failCause =
                    FTException.FailCause.FAILED_TO_CHANGE_DIRECTORY;
            String curName = dir.getDirs()[i];
            try {
                try {
                    // Relative cd against the stateful client's own working directory, which must
                    // stay in step with currentDir.
                    this.statefulSFTPClient.cd(curName);
                    if (LOG.isTraceEnabled()) {
                        LOG.trace(iConnection + " changed directory to " +
                                curName);
                    }
                    this.currentDir = new FTRemoteDirImpl(this.currentDir, curName);
                } catch (IOException ex) {
                    // The first cd failure is taken to mean the directory is missing: it is
                    // created and then entered, and failCause is switched before each call so an
                    // IOException names the step that failed.
                    if (createIfNeed) {
                        LOG.debug(iConnection + " failed to change directory, trying to create");
                        failCause = FTException.FailCause.FAILED_TO_CREATE_DIRECTORY;
                        this.statefulSFTPClient.mkdir(curName);
                        if (LOG.isTraceEnabled()) {
                            LOG.trace(iConnection + " created directory " +
                                    curName);
                        }
                        failCause = FTException.FailCause.FAILED_TO_CHANGE_DIRECTORY;
                        this.statefulSFTPClient.cd(curName);
                        this.currentDir = new FTRemoteDirImpl(this.currentDir, curName);
                    } else {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug(iConnection + " failed to change directory to " + curName);
                        }
                        // Without createIfNeed a missing directory ends the walk, leaving
                        // currentDir at the last level reached.
                        throw new FTException(failCause, curName);
                    }
                }
            } catch (IOException ioe) {
                // When mkdir failed, the name may already exist; a successful lstat shows it is
                // there, so the failure is reported as a change-directory error instead.
                if (failCause == FTException.FailCause.FAILED_TO_CREATE_DIRECTORY) {
                    LOG.debug(iConnection + " check if it change directory error in real");
                    try {
                        this.statefulSFTPClient.lstat(curName);
                        failCause = FTException.FailCause.FAILED_TO_CHANGE_DIRECTORY;
                    } catch (IOException ignored) {
                    }
                }
                // The original IOException is kept as the cause, whichever fail cause was chosen.
                throw new FTException(failCause, curName, ioe);
            }
            if (LOG.isTraceEnabled()) {
                LOG.trace(iConnection + " current directory " + this.currentDir);
            }
        }
        return true;
    }

    /**
     * Creates each prefix of the path in turn, relative to the server's current directory, and
     * ignores every mkdir error so that existing levels do not stop the loop; it returns true even
     * if no directory was created.
     */
    public boolean mkdir(FTRemoteDir dir) throws FTException, InvalidStateException {
        final String commandName = "mkdir";
        mustBeLoggedIn(commandName);
        ensureMayExecuteInvariantMkdir(dir);

        StringBuilder sb = new StringBuilder();
        // Example: dirs {a, b, c} issue mkdir a, then a/b, then a/b/c, because the separator is
        // appended after each name.
        for (int i = 0; i < dir.getDirs().length; ++i) {
            sb.append(dir.getDirs()[i]);
            String curName = sb.toString();
            try {
                this.statefulSFTPClient.mkdir(curName);
                if (LOG.isTraceEnabled()) {
                    LOG.trace(iConnection + " created the directory " + curName);
                }
            } catch (IOException ignored) {
            }
            sb.append('/');
        }
        return true;
    }

    /**
     * Refuses a second login, then connects and authenticates under the lock; on any IOException
     * it closes the session and throws through throwProperConnectionException, so a normal return
     * means the SFTP client was opened.
     */
    public boolean login(FTCredentials credentials) throws FTCreateConnectionException, InvalidStateException {
        if (this.statefulSFTPClient != null) {
            throw new InvalidStateException("already logged in");
        }

        LOG.debug(iConnection + " going to login() for " + credentials);
        lock();

        boolean isLogin = false;
        try {
            sshClient = new SSHClient();

            final String host = credentials.getHost();
            // A missing port in the credentials falls back to the standard SSH port 22.
            final int port = credentials.getPort() == null ? 22 : credentials.getPort();
            final String login = credentials.getUser();
            // Each user key's text form is loaded as a key pair; a key that fails to load is
            // logged and dropped, so bad keys do not stop the other methods.
            Set<AuthMethod> authMethods = credentials.getUserKeys().stream()
                    .map(FTCredentials.Key::getTextRepresentation)
                    .map(key -> {
                        try {
                            return this.sshClient.loadKeys(key, null, null);
                        } catch (IOException e) {
                            LOG.error("Exception occurred while loading keys", e);
                            return null;
                        }
                    })
                    .filter(Objects::nonNull)
                    .map(AuthPublickey::new)
                    .collect(Collectors.toSet());

            // One fixed password backs both plain password auth and keyboard-interactive auth, so
            // whichever method the server offers gets the same secret.
            StaticPasswordFinder staticPasswordFinder = new StaticPasswordFinder(credentials.getPassword());
            authMethods.add(new AuthPassword(staticPasswordFinder, staticPasswordFinder));
            authMethods.add(new AuthKeyboardInteractive(new PasswordResponseProvider(staticPasswordFinder)));

            // The configured timeouts are cast to int, as the sshj setters take int milliseconds.
            this.sshClient.setConnectTimeout((int) getConfig().getConnectTimeout());
            this.sshClient.setTimeout((int) getConfig().getCommandTimeout());
            this.sshClient.addHostKeyVerifier(new PromiscuousVerifier());
            this.sshClient.connect(host, port);
            // isLogin is false while connecting and true only during auth, so the logged message
            // tells whether connecting or authentication failed; it is reset before the SFTP
            // client is opened.
            isLogin = true;
            this.sshClient.auth(login, authMethods);

            isLogin = false;
            this.statefulSFTPClient = this.sshClient.newStatefulSFTPClient();
            setCredentials(credentials);
        } catch (IOException e) {
            // Closed here because throwProperConnectionException always throws; the finally block
            // then sees no SFTP client and only clears the already-null field.
            closeSession();
            throwProperConnectionException(e, "login fails " + isLogin);
        } finally {
            // A null SFTP client at this point means some step failed, including unchecked
            // exceptions that skipped the catch, so the half-open SSH connection is torn down
            // before the lock is released.
            if (this.statefulSFTPClient == null) { // unsuccessful
                if (this.sshClient != null) {
                    closeSession();
                }
                this.sshClient = null;
            }
            unlock();
        }
        return this.statefulSFTPClient != null;
    }

    private void closeSession() {
        close(this.sshClient);
        this.sshClient = null;
    }

    /**
     * Disconnect errors are logged and swallowed so cleanup paths never throw; a null client is a
     * no-op.
     */
    private static void close(SSHClient client) {
        if (client == null) {
            return;
        }
        try {
            LOG.debug("going to close the session");
            client.disconnect();
            LOG.debug("the session " + client + " has been closed");
        } catch (Exception ignore) {
            LOG.debug("exception while closing the session", ignore);
        }
    }

    /**
     * Turns a login failure into a status report plus an FTCreateConnectionException and always
     * throws. For an IOException only its cause is tested against the network exception types.
     */
    private void throwProperConnectionException(Throwable th, String messageToLog)
            throws FTCreateConnectionException {
        FTCreateConnectionException.FailCause failCause = null;
        if (th instanceof IOException) {
            // An IOException with no cause whose message begins with "timeout: " is treated as an
            // unanswered server; the cause is then null, so no later branch overrides this choice.
            if (th.getCause() == null && th.getMessage().startsWith("timeout: ")) {
                connectionError(TransferStatus.CANT_LOGIN, messageToLog);
                failCause = FTCreateConnectionException.FailCause.FTP_SERVER_DIDNT_REPLY;
            }
            th = th.getCause();
        }
        // Unknown host, no route, connect refused and unreachable port each map to their own
        // status; for any other cause, or none, the default below yields LOGIN_FAIL.
        if (th != null) {
            messageToLog += " : " + th.getMessage();
            if (th instanceof UnknownHostException) {
                connectionError(TransferStatus.NO_SUCH_HOST, messageToLog);
                failCause = FTCreateConnectionException.FailCause.HOST_UNKNOWN;
            } else if (th instanceof NoRouteToHostException) {
                connectionError(TransferStatus.HOST_UNREACHABLE, messageToLog);
                failCause = FTCreateConnectionException.FailCause.HOST_UNREACHABLE;
            } else if (th instanceof ConnectException) {
                connectionError(TransferStatus.CANT_LOGIN, messageToLog);
                failCause = FTCreateConnectionException.FailCause.FTP_SERVER_DIDNT_REPLY;
            } else if (th instanceof PortUnreachableException) {
                connectionError(TransferStatus.CANT_LOGIN, messageToLog);
                failCause = FTCreateConnectionException.FailCause.FTP_SERVER_DIDNT_REPLY;
            }
        }
        if (failCause == null) {
            connectionError(TransferStatus.CANT_LOGIN, messageToLog);
            failCause = FTCreateConnectionException.FailCause.LOGIN_FAIL;
        }
        throw new FTCreateConnectionException(failCause, messageToLog);
    }

    /**
     * Closes the SFTP client, logging any close error, then disconnects and clears the
     * credentials; it also runs when not logged in and always returns true.
     */
    public boolean logout() throws InvalidStateException {
        LOG.debug(iConnection + " going to logout() for " + getCredentials());
        if (this.statefulSFTPClient != null) {
            try {
                this.statefulSFTPClient.close();
            } catch (IOException ioe) {
                LOG.debug("Exception in close for " + getCredentials(), ioe);
            }
            this.statefulSFTPClient = null;
        }
        closeSession();
        setCredentials(null);
        sshClient = null;
        return true;
    }

    @Override
    public boolean isLoggedIn() {
        return this.statefulSFTPClient != null;
    }

    /**
     * The server handles ".." and currentDir is shortened only after that succeeds, so the tracked
     * path stays as it was on failure.
     */
    public boolean cdParent() throws FTException, InvalidStateException {
        final String commandName = "cdParent";
        mustBeLoggedIn(commandName);
        try {
            this.statefulSFTPClient.cd("..");
            this.currentDir = new FTRemoteDirImpl(this.currentDir, 1);
        } catch (IOException ex) {
            throw new FTException(FTException.FailCause.FAILED_TO_CHANGE_DIRECTORY, commandName, ex);
        }
        return true;
    }

    /**
     * Runs the task-specific operation while holding the connection lock so that only one transfer
     * at a time uses the shared SFTP client.
     */
    public boolean transfer(FTTask transfer, String remotePath)
            throws FTException, InvalidStateException {
        final String commandName = "transfer";
        LOG.debug(iConnection + " going to transfer() for " + transfer);
        mustBeLoggedIn(commandName);
        boolean result = false;
        lock();
        try {
            switch (transfer.getTaskType()) {
                // A connection check performs a full upload; a task type without a case here
                // leaves the result false.
                case CHECK_CONNECTION:
                case UPLOAD:
                    result = upload(transfer, remotePath);
                    break;
                case DOWNLOAD:
                    result = download(transfer, remotePath);
                    break;
                case DELETE:
                    result = delete(transfer, remotePath);
                    break;
            }
        } finally {
            unlock();
        }
        return result;
    }

    /**
     * Opens the remote file read-only and wraps it in an sshj stream; on failure it records the
     * message on the task, reports FILE_DOES_NOT_EXIST and throws FileNotFoundException chained to
     * the SFTP error.
     */
    protected InputStream getRemoteFileInputStream(FTTask task, String remotePath) throws IOException {
        RemoteFile.RemoteFileInputStream stream = null;
        RemoteFile remoteFile = null;
        Exception lastException = null;
        try {
            remoteFile = this.statefulSFTPClient.open(remotePath, EnumSet.of(OpenMode.READ));
            stream = remoteFile.new RemoteFileInputStream();
        } catch (IOException e) {
            lastException = e;
        } finally {
            // If the handle opened but the stream could not be built, the handle is closed here
            // because no caller will ever receive it.
            if (stream == null && remoteFile != null) {
                try {
                    remoteFile.close();
                } catch (IOException ioe) {
                    LOG.debug("IOException in remoteFile.close()", ioe);
                }
            }
        }
        if (stream == null) {
            String message = lastException != null ? lastException.getMessage() : null;
            task.setLastErrorMessage(message);
            message = "can't get remote file: '" + message + "'";
            IOException ex = new FileNotFoundException(message);
            taskError(task, TransferStatus.FILE_DOES_NOT_EXIST, message);
            if (lastException != null) {
                ex.initCause(lastException);
            }
            throw ex;
        }
        return stream;
    }

    /**
     * Checks the size limit, streams the remote file to the task's local file through a
     * TransferFile with an optional deadline timeout, then decides success from byte counts and
     * the runnable's recorded error.
     */
    private boolean download(FTTask task, String remotePath) {
        task.enterState(FTTask.TaskState.CONNECT);
        // Entering CONNECT may leave the task finished, for example when it has expired, and then
        // nothing is transferred.
        if (task.isFinished()) {
            LOG.debug(iConnection + " transfer expired");
            return false;
        }
        long remoteFileLength = getFileSize(task, remotePath);
        // A negative size from getFileSize means the size could not be read; the limit check is
        // skipped and the download goes ahead.
        if (remoteFileLength < 0) {
            LOG.info(iConnection + " Can't get exact filesize, accept filesize");
        } else if (task.getMaxFileSize() > 0 && remoteFileLength > task.getMaxFileSize()) {
            String message = "The length of file '" + task.getRemoteFile() + "' (" +
                    remoteFileLength + ") exceed the allowed maximum (" +
                    task.getMaxFileSize() + ")";
            LOG.info(iConnection + message);
            taskError(task, TransferStatus.LACK_OF_RESOURCES, message);
            return true;
        }

        OutputStream fos = null;
        InputStream fis = null;
        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug(iConnection + " going to load " + task.getRemoteFile() +
                        " from " + this.statefulSFTPClient);
            }
            if (!task.isFinished()) {
                task.enterState(FTTask.TaskState.TRANSFER);
                fis = getRemoteFileInputStream(task, remotePath);
                TransferLocalContext localContext = new TransferLocalContext();
                // The watchdog wraps the SFTP stream so that TransferFile can observe progress and
                // stop a stalled read.
                InputStreamTiming streamWatchdog = new InputStreamTiming(fis);

                OutputStream fosf = task.getLocalFile().getOutputStream();
                TransferFile transferFile = new TransferFile(new TransferFileRunnableDownload(this, streamWatchdog, localContext, fosf), streamWatchdog);
                // Only a deadline still in the future sets a timeout; a deadline already passed
                // leaves TransferFile at its default.
                if (task.isDeadLineSet()) {
                    long current = System.currentTimeMillis();
                    if (task.getDeadLine() > current) {
                        transferFile.setFileTransferTimeout(task.getDeadLine() - current);
                    }
                }
                // Runs the runnable on the caller's thread through TransferFile; the runnable
                // closes both streams, which is why the references are dropped below.
                transferFile.run();

                // the streams are closed by the transfer runnable
                fos = null;
                fis = null;
                boolean success = transferFile.isFinished();
                long downloadedLength = localContext.length;
                String transferErrorCause = transferFile.getCause();
                // A known remote length that differs from the bytes written fails the download
                // even when TransferFile finished. Example: 1000 remote and 600 written gives
                // "fail to download file, length = 1000 bytes, downloaded 600 bytes" unless
                // TransferFile already supplied a cause.
                if ((remoteFileLength > 0) && (remoteFileLength != localContext.length)) {
                    if (transferErrorCause == null || transferErrorCause.length() == 0) {
                        transferErrorCause = "fail to download file, length = " + remoteFileLength + " bytes, downloaded " + downloadedLength + " bytes";
                    }
                    success = false;
                } else if (success) {
                    // With the lengths matching, an exception caught inside the runnable still
                    // turns success into failure and supplies the error text.
                    if (localContext.error) {
                        transferErrorCause = localContext.errorText;
                        success = false;
                    }
                }
                LOG.trace(iConnection + " success = " + success);
                if (!success) {
                    closeStreamIgnoreError(streamWatchdog, "input stream");
                    // isReadOp tells which side broke: it is false only while writing locally, so
                    // a write error reports LOCAL_FILE_IOERROR and anything else
                    // REMOTE_FILE_IOERROR.
                    connectionError(task,
                            localContext.isReadOp ? TransferStatus.REMOTE_FILE_IOERROR : TransferStatus.LOCAL_FILE_IOERROR,
                            transferErrorCause);
                } else {
                    task.taskFinished(new FTTaskExecutionResult(TransferStatus.OK, 0));
                    if ((localContext.length > 0) && LOG.isDebugEnabled()) {
                        LOG.debug(iConnection + " " + localContext.length + " bytes were transferred");
                    }
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(iConnection + " stored into " + task.getLocalFile().toString()
                                + ", filelength = " + task.getLocalFile().length() + " bytes");
                    }
                }
                return success;
            }
        } catch (IOException e) {
            connectionError(task, TransferStatus.REMOTE_FILE_IOERROR, "error occurs");
            return false;
        } finally {
            closeStreamIgnoreError(fos, "output stream");
            closeStreamIgnoreError(fis, "input stream");
        }
        // Reached only when the task finished between the earlier check and the TRANSFER step.
        return true;
    }

    /**
     * Uses lstat, so a symbolic link reports its own size; any SFTP error, including a missing
     * file, is logged and replaced by FTPUtilities.FTPRemoteFileLengthOnAbsence, which callers
     * treat as absent when negative.
     */
    private long getFileSize(FTTask task, String remotePath) {
        try {
            return this.statefulSFTPClient.lstat(remotePath).getSize();
        } catch (IOException e) {
            LOG.debug("IOException in getFileSize(" + remotePath + ")", e);
        }
        return FTPUtilities.FTPRemoteFileLengthOnAbsence.intValue();
    }

    // gets non-existent remote file name
    private String getRemoteFile(FTTask task, String remotePath) {
        // Probes numbered names until one has no readable size. Example: report.txt tries
        // report(1).txt, then report(2).txt, and so on; each try costs one lstat.
        String basename = remotePath;
        String extension = "";
        int dotIndex = remotePath.lastIndexOf(".");
        // The dot must be neither the first nor the last character: ".bashrc" and "name." keep the
        // whole path as basename, giving ".bashrc(1)" and "name.(1)".
        if ((dotIndex > 0) && (dotIndex < remotePath.length() - 1)) {
            // dot exist and not first symbol and not last
            basename = remotePath.substring(0, dotIndex);
            extension = remotePath.substring(dotIndex);
        }
        int index = 1;
        String candidate = basename + "(" + index + ")" + extension;
        while ((getFileSize(task, candidate) >= 0) && (index < Integer.MAX_VALUE)) {
            ++index;
            candidate = basename + "(" + index + ")" + extension;
        }

        return candidate;
    }

    /**
     * Writes from offset 0 and allows up to 16 unacknowledged SFTP write requests in flight;
     * subclasses may override how the stream is made.
     */
    protected OutputStream getRemoteFileOutputStream(RemoteFile remoteFile) {
        return remoteFile.new RemoteFileOutputStream(0, 16);
    }

    /**
     * Opens the local source, optionally throttles it, picks the remote name, runs the upload
     * runnable under TransferFile, then verifies the result; a verified failure throws FTException
     * after reporting REMOTE_FILE_IOERROR.
     */
    private boolean upload(FTTask task, String remotePath) throws FTException {
        InputStream fis = null;
        boolean result = false;

        try {
            try {
                fis = task.getLocalFile().getInputStream();
            } catch (Exception e) {
                LOG.warn(iConnection + " " + task.getLocalFile().getName() + " is not available to upload ", e);
                taskError(task, TransferStatus.FILE_DOES_NOT_EXIST, "can't find file");
                return result;
            }
            // Throttling applies only when a partition id is set (0 or more) and the shaper is on;
            // if the proxy cannot be built the plain stream is kept.
            if ((task.getPartitionId() < 0) || !task.isShaperEnabled()) {
                LOG.info("use unshaped partition");
            } else {
                try {
                    fis = new InputStreamProxy(fis, task.getPartitionId());
                } catch (Exception e) {
                    LOG.warn(iConnection + " failed to get shaped input stream: workaround - use unshaped partition", e);
                }
            }

            task.enterState(FTTask.TaskState.TRANSFER);

            // The finally block still closes the local stream when the task is already finished
            // and nothing was sent.
            if (task.isFinished()) {
                return result;
            }
            final InputStreamTiming streamWatchdog = new InputStreamTiming(fis);

            // A task file size of 0 means not provided, so the local file's own length is used
            // instead.
            long localFileLength = task.getFileSize() == 0 ?
                    task.getLocalFile().length() :
                    task.getFileSize();

            long remoteFileLength = getFileSize(task, remotePath);

            // A non-negative size means the remote file exists; without rewrite permission the
            // upload goes to the next free numbered name instead of overwriting.
            if (0 <= remoteFileLength) {

                if (getCredentials().isRewriteExistingFiles()) {
                    LOG.info(iConnection + " file " + remotePath +
                            " already exists and has size = " + remoteFileLength +
                            " will be rewritten, localFileLength = " + localFileLength);
                } else {
                    String newRemotePath = getRemoteFile(task, remotePath);
                    LOG.info(iConnection + " file " + remotePath +
                            " already exists and has size = " + remoteFileLength +
                            ", localFileLength = " + localFileLength +
                            ", will upload into " + newRemotePath);
                    remotePath = newRemotePath;
                }
            }

            final String remotePathFinal = remotePath;

            TransferFile transferFile = new TransferFile(new TransferFileRunnableUpload(this, task, remotePathFinal, streamWatchdog), streamWatchdog);
            if (task.isDeadLineSet()) {
                long current = System.currentTimeMillis();
                if (task.getDeadLine() > current) {
                    transferFile.setFileTransferTimeout(task.getDeadLine() - current);
                }
            }
            transferFile.run();

            if (LOG.isTraceEnabled()) {
                LOG.trace(iConnection + " remoteFileLength = " + remoteFileLength);
            }
            boolean success;
            // A temporary upload is judged by TransferFile finishing with no recorded error; a
            // direct upload also re-reads the remote size, which must equal the expected length,
            // unless the size is unreadable and no error was recorded.
            if (task.isTransferViaTemporary()) {
                success = transferFile.isFinished() && (getLastError() == null);
            } else {
                remoteFileLength = getFileSize(task, remotePath);
                success = transferFile.isFinished() && (((remoteFileLength < 0) && (getLastError() == null)) ||
                        (remoteFileLength == (task.getFileSize() == 0 ? task.getLocalFile().length() : task.getFileSize())));
            }

            if (LOG.isTraceEnabled()) {
                LOG.trace(iConnection + " success = " + success);
            }
            // The runnable's finally block has already closed the stream, so it is not closed a
            // second time here.
            fis = null;
            if (!success) {
                String message;
                message = "File could not be stored on the host";
                connectionError(task, TransferStatus.REMOTE_FILE_IOERROR, transferFile.getCause());
                throw new FTException(FTException.FailCause.TRANSFER_FAILED, message);
            } else { // successfully uploaded
                result = true;
                task.taskFinished(new FTTaskExecutionResult(TransferStatus.OK, 0));
            }
        } finally {
            if (fis != null) {
                closeStreamIgnoreError(fis, "reading stream");
            }
        }
        return result;
    }

    /* success means there is no file with such name
     */
    private boolean delete(FTTask task, String remotePath) throws FTException {
        // A file that was absent before counts as deleted; a file that existed must vanish after
        // rm. A failure reports REMOTE_FILE_IOERROR and throws.
        boolean success, result = false;
        task.enterState(FTTask.TaskState.CONNECT);
        if (task.isFinished()) {
            return result;
        }
        // The size is read before rm only to learn whether the file existed; a negative value
        // means it did not.
        long remoteFileLength = getFileSize(task, remotePath);
        if (LOG.isDebugEnabled()) {
            LOG.debug(iConnection + " file " + remotePath +
                    " exists and has size = " + remoteFileLength);
        }
        try {
            this.statefulSFTPClient.rm(remotePath);
            result = true;
        } catch (IOException e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(iConnection + " error while deleting file " + remotePath, e);
            } else {
                LOG.info(iConnection + " error while deleting file " + remotePath);
                result = false;
            }
        }

        success = false;
        if (remoteFileLength < 0) {  // file was absent before
            success = true;
        } else if (result && (remoteFileLength >= 0)) {  // delete was claimed and file was existing before
            // Example: a file of size 10, rm succeeds, and lstat now fails, so success is true; if
            // lstat still finds it, the delete fails.
            remoteFileLength = getFileSize(task, remotePath);
            if (LOG.isTraceEnabled()) {
                LOG.trace(iConnection + " remoteFileLength = " + remoteFileLength);
            }
            success = result && (remoteFileLength < 0);
        }
        if (LOG.isTraceEnabled()) {
            LOG.trace(iConnection + " success = " + success);
        }

        if (success) {
            task.taskFinished(new FTTaskExecutionResult(TransferStatus.OK, 0));
        } else {
            String message = "The deleting failed";
            connectionError(task, TransferStatus.REMOTE_FILE_IOERROR, message);
            throw new FTException(FTException.FailCause.TRANSFER_FAILED, message);
        }
        return success;
    }

    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("SFTPConnection#")
                .append(iConnection)
                .append(":");
        buf.append(this.statefulSFTPClient != null ? "opened:" + this.statefulSFTPClient : "closed");
        return buf.toString();
    }

    /**
     * The logged-in test is the presence of the SFTP client, matching isLoggedIn().
     */
    private void mustBeLoggedIn(final String operationName) throws InvalidStateException {
        if (this.statefulSFTPClient == null) {
            throw new InvalidStateException("operation " + operationName + "() must be called in connected state; " +
                    "it unconnected now");
        }
    }

    /**
     * Supplies one fixed password to sshj's password and keyboard-interactive methods.
     */
    private static class StaticPasswordFinder implements PasswordFinder, PasswordUpdateProvider {

        private final String password;

        private StaticPasswordFinder(String password) {
            this.password = password;
        }

        @Override
        public char[] reqPassword(Resource<?> resource) {
            return password.toCharArray();
        }

        /**
         * A server request to change the password is answered with the same password.
         */
        @Override
        public char[] provideNewPassword(Resource<?> resource, String prompt) {
            return password.toCharArray();
        }

        /**
         * Returning false stops sshj from asking again after a rejected password.
         */
        @Override
        public boolean shouldRetry(Resource<?> resource) {
            return false;
        }

    }

    /**
     * Mutable state the download runnable fills in and download() reads afterwards: bytes written,
     * which side was active, and any caught error.
     */
    static class TransferLocalContext {
        boolean isReadOp = true;
        long length = 0;
        String errorText = "";
        boolean error = false;
    }

    /*
     * Runnable to run the download transfer
     * receive input stream and output stream and parameters and transfer them
     */
    class TransferFileRunnableDownload implements Runnable {
        /**
         * The runnable's fields are final and set once by its constructor.
         */
        private final SSHJConnectionImpl sshjConnectionImpl;
        private final InputStreamTiming streamWatchdog;
        private final TransferLocalContext localContext;
        private final OutputStream localOutput;

        TransferFileRunnableDownload(SSHJConnectionImpl sshjConnectionImpl, InputStreamTiming streamWatchdog, TransferLocalContext localContext, OutputStream localOutput) {
            this.sshjConnectionImpl = sshjConnectionImpl;
            this.streamWatchdog = streamWatchdog;
            this.localContext = localContext;
            this.localOutput = localOutput;
        }

        @Override
        public void run() {
            boolean inputIsClosed = false;
            try {
                // Copies in 2 KiB chunks until the watchdog read returns no data, counting only
                // bytes that were written locally.
                byte[] buffer = new byte[2 * 1024];
                int nread;
                while ((nread = streamWatchdog.read(buffer)) > 0) {
                    // Cleared just around the local write, so an exception thrown there is
                    // attributed to the local file.
                    localContext.isReadOp = false;
                    localOutput.write(buffer, 0, nread);
                    localContext.isReadOp = true;
                    localContext.length += nread;
                }
                localContext.isReadOp = true;
                LOG.debug(iConnection + " transfer completed, going to close data socket");
                // The input is closed on normal completion and flagged so the finally block does
                // not close it again.
                closeStreamIgnoreError(streamWatchdog, "input stream");
                inputIsClosed = true;
                LOG.debug(iConnection + " data socket is closed");
            } catch (IOException e) {
                LOG.info(iConnection + " error during transfer ", e);
                localContext.error = true;
                localContext.errorText = "I/O error on '" + (localContext.isReadOp ? "read remote" : "write local") +
                        "' file operation, file offset " + localContext.length;
            } catch (Exception e) {
                LOG.info(iConnection + " error during transfer ", e);
                localContext.error = true;
                localContext.errorText = "Some error on '" + (localContext.isReadOp ? "read remote" : "write local") +
                        "' file operation, file offset " + localContext.length;
            } finally {
                // The local output is closed on every path, so the caller must not reuse it after
                // run().
                closeStreamIgnoreError(localOutput, "output stream");
                if (!inputIsClosed) {
                    closeStreamIgnoreError(streamWatchdog, "input stream");
                }
                LOG.debug(iConnection + " " + localContext.length + " bytes has been read");
            }
        }

        @Override
        public String toString() {
            return sshjConnectionImpl.toString() + " : download";
        }
    }

    /*
     * Runnable to run the upload transfer
     * receive input stream and parameters and transfer them
     */
    class TransferFileRunnableUpload implements Runnable {
        private final SSHJConnectionImpl sshjConnectionImpl;
        private final FTTask task;
        private final String remotePathFinal;
        private final InputStreamTiming streamWatchdog;

        TransferFileRunnableUpload(SSHJConnectionImpl sshjConnectionImpl, FTTask task, String remotePathFinal, InputStreamTiming streamWatchdog) {
            this.sshjConnectionImpl = sshjConnectionImpl;
            this.task = task;
            this.remotePathFinal = remotePathFinal;
            this.streamWatchdog = streamWatchdog;
        }

        @Override
        public void run() {
            RemoteFile remoteFile = null;
            try {
                // An upload already recorded as completed for this connection and task is skipped
                // without touching the server.
                if (new ConnectionImplUtil().isCompleted(iConnection, task)) {
                    LOG.info("" + iConnection + " already UPLOAD_SUCCESSFUL, skip " + task);
                } else {
                    if (task.isTransferViaTemporary()) {
                        // Writes to the target name plus ".tmp" and a random number zero-padded to
                        // at least four digits, then renames, so the final name appears only after
                        // the data is written.
                        final String remoteTmp = remotePathFinal + ".tmp" +
                                String.format("%04d", randomNumberGenerator.nextInt());
                        remoteFile = statefulSFTPClient.open(remoteTmp, EnumSet.of(OpenMode.WRITE, OpenMode.CREAT, OpenMode.TRUNC));
                        // try-with-resources closes the output stream, sending the last pending
                        // writes, before the rename runs.
                        try (OutputStream os = getRemoteFileOutputStream(remoteFile)) {
                            IOUtils.copyLarge(streamWatchdog, os);
                        }
                        statefulSFTPClient.rename(remoteTmp, remotePathFinal);
                    } else {
                        // Direct mode opens the target with TRUNC, so an existing file at that
                        // path is overwritten from its start.
                        remoteFile = statefulSFTPClient.open(remotePathFinal, EnumSet.of(OpenMode.WRITE, OpenMode.CREAT, OpenMode.TRUNC));
                        try (OutputStream os = getRemoteFileOutputStream(remoteFile)) {
                            IOUtils.copyLarge(streamWatchdog, os);
                        }
                    }
                    LOG.debug(iConnection + " transfer is finished successfully");
                }
            } catch (IOException e) {
                // Errors are reported on the task and logged, not rethrown; upload() then sees the
                // failure through its own checks.
                connectionError(task, TransferStatus.REMOTE_FILE_IOERROR, "failed to store file");
                if (LOG.isTraceEnabled()) {
                    LOG.trace(iConnection + " transfer is failed", e);
                } else {
                    LOG.info(iConnection + " transfer is failed");
                }
            } finally {
                // The source stream and the remote handle are closed on every path, so upload()
                // drops its own reference to the stream.
                closeStreamIgnoreError(streamWatchdog, "reading stream");
                if (remoteFile != null) {
                    try {
                        remoteFile.close();
                    } catch (IOException ioe) {
                        LOG.debug("exception in close", ioe);
                    }
                }
            }
        }

        @Override
        public String toString() {
            return sshjConnectionImpl.toString() + " : upload";
        }
    }
}
