/*
 * Runs SFTP file operations over a JSch session: login opens the session and an sftp channel,
 * directory commands keep currentDir in step with the remote working directory, and transfer sends
 * each task to download, upload or delete. The fields jsch, session and sftpChannel are set by
 * login and cleared by logout or a failed login, and a non-null sftpChannel is what every command
 * checks through mustBeLoggedIn. Login and transfer run under lock()/unlock(), so on one instance
 * they do not overlap with each other. Before the first login, a one-time static edit of the
 * global JSch config drops gssapi-with-mic from the preferred authentications. Outcomes are
 * reported both through return values or exceptions and through task state, taskError and
 * connectionError.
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
import com.syratec.protocol.F9JSchUserInfo;
import com.syratec.upload.FTPUtilities;
import com.syratec.upload.InputStreamTiming;
import com.syratec.upload.TransferFile;
import com.syratec.upload.TransferStatus;
import com.syratec.util.InvalidStateException;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jboss.logging.Logger;

/**
 * Realization of SFTPconection.
 */
public class SFTPConnectionImpl extends FTConnectionCommonImpl implements FTConnection {
    /**
     * Created by login and set back to null by logout or by a failed login, together with session.
     */
    private JSch jsch = null;
    private Session session = null;
    /**
     * A non-null value means logged in: isLoggedIn, mustBeLoggedIn and the guard at the start of
     * login all test it. It is assigned only after the channel has connected.
     */
    private ChannelSftp sftpChannel = null;
    /**
     * Base path of a local private key. If it is non-null and the credentials allow identities,
     * login tries this path and the same path with ".rsa" and ".dss" appended, skipping any that
     * do not exist.
     */
    private File ourKeyFile;
    private static Logger log = Logger.getLogger(SFTPConnectionImpl.class);
    /**
     * Only read and written inside the synchronized static initJSCHConfigIfNeed, so the global
     * config is edited at most once per class loader.
     */
    private static boolean JSCHConfigInitilized = false;

    /**
     * Shared by all instances; it supplies the random suffix of temporary upload names.
     */
    static final Random randomNumberGenerator = new Random();

    /**
     * Init jsch config file once
    */
    private static synchronized void initJSCHConfigIfNeed() {
        // JSch.getConfig/setConfig are static, so this change applies to every JSch session in the
        // process, not only to this connection.
        if (false == JSCHConfigInitilized) {
            // does jsch throw the error:
            // "Userauth fail"
            //  to workaround this problem, the kerberos auth has to be disabled
            //
            // NOTE: make this changes one time, because:
            // KerberosUserAuth -> JSch.getConfig(key) don't take userinfo or socket/host
            // into account. That means that removing gssapi-with-mic may impact
            // SFTP or SSH connections
            final String prefAuthKey = "PreferredAuthentications";

            String prefAuthValue = JSch.getConfig(prefAuthKey);
            // Removes only the first occurrence, and only when a comma follows it, e.g.
            // "gssapi-with-mic,publickey,password" becomes "publickey,password". If
            // gssapi-with-mic is the last entry, it has no trailing comma and stays.
            final String newPrefAuthValue = prefAuthValue.replaceFirst("gssapi-with-mic,","");
            JSch.setConfig(prefAuthKey, newPrefAuthValue);
            // Logs only when something was actually removed.
            if (false == newPrefAuthValue.equals(prefAuthValue)) {
                log.info("JSCH config updated: The old value of " + // info-level on demand!!!
                        "" + prefAuthKey + " '" + prefAuthValue + "' replaced with '" + newPrefAuthValue + "'");
            }
            // Set even when nothing was removed, so the lookup is not repeated.
            JSCHConfigInitilized = true;
        }
    }
    /**
     * Passed to SFTP_JSch.getJSchLogger at login. It watches JSch log messages and remembers
     * whether public key authentication succeeded. The AtomicBoolean makes the flag visible across
     * threads.
     */
    private static class JSchLoggerHookImpl implements SFTP_JSch.JSchLoggerHook {
        private final AtomicBoolean publicKeyAuth = new AtomicBoolean( false );

        public boolean hasPublicKeyAuth() {
            return publicKeyAuth.get();
        } //function

        public void onLog( final int level, String message ) {
            // A plain substring match on the message text, whatever the level. Once set, the flag
            // is never cleared for this hook.
            if (message.contains("Authentication succeeded (publickey)")) {
                publicKeyAuth.set(true);
            } //if
        } //func
    } //class 

    /**
     * ourKeyFile may be null. Login then uses only the keys carried by the credentials.
     */
    public SFTPConnectionImpl(FTAssistant assistant, File ourKeyFile) {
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
     * Descends to dir by skipping the components it shares with currentDir and issuing a relative
     * cd for each remaining one. When createIfNeed is set, a missing directory is created first.
     * For example, currentDir [a,b] and dir [a,b,c,d] give common length 2, then cd c and cd d.
     * The method returns true or throws FTException.
     */
    public boolean cd(FTRemoteDir dir, boolean createIfNeed)
            throws FTException, InvalidStateException {
        String commandName = "cd";
        mustBeLoggedIn(commandName);

        int commonPartLen = FTUtil.getLengthOfCommonPart(currentDir.getDirs(),
                dir.getDirs());

        for (int i = commonPartLen; i < dir.getDirs().length; i++) {
            // Reset for each component. When an SftpException escapes to the outer catch, this
            // records which step (cd or mkdir) was running.
            FTException.FailCause failCause = FTException.FailCause.FAILED_TO_CHANGE_DIRECTORY;
            String curName = dir.getDirs()[i];
            try {
                try {
                    sftpChannel.cd(curName);
                    if (log.isTraceEnabled()) {
                        log.trace(iConnection + " changed directory to " + curName);
                    }
                    // currentDir advances after every successful step, so after a failure it still
                    // names the deepest directory reached.
                    currentDir = new FTRemoteDirImpl(currentDir, curName);
                } catch (SftpException ex) { // dir not exist
                    if (!createIfNeed) {
                        if (log.isDebugEnabled()) {
                            log.debug(iConnection + " failed to change directory to " + curName);
                        }
                        // FTException is not an SftpException, so it passes straight through the
                        // outer catch.
                        throw new FTException(failCause, curName);
                    }
                    log.debug(iConnection + " failed to change directory, trying to create");
                    // Set before mkdir so that a mkdir failure is reported as a create failure.
                    failCause = FTException.FailCause.FAILED_TO_CREATE_DIRECTORY;
                    sftpChannel.mkdir(curName);
                    if (log.isTraceEnabled()) {
                        log.trace(iConnection + " created directory " + curName);
                    }
                    // mkdir succeeded, so if the following cd fails, that is a change failure.
                    failCause = FTException.FailCause.FAILED_TO_CHANGE_DIRECTORY;
                    sftpChannel.cd(curName);
                    currentDir = new FTRemoteDirImpl(currentDir, curName);
                }
            } catch (SftpException e) {
                // If lstat succeeds, the directory exists after all, so the error is reclassified
                // as a change failure. If lstat also fails, the create cause is kept and lstat's
                // own error is ignored.
                if (failCause == FTException.FailCause.FAILED_TO_CREATE_DIRECTORY) {
                    // the directory may have been created concurrently; then only the change failed
                    log.debug(iConnection + " check if it change directory error in real");
                    try {
                        sftpChannel.lstat(curName);
                        failCause = FTException.FailCause.FAILED_TO_CHANGE_DIRECTORY;
                    } catch (Throwable ignore) {
                    }
                }
                throw new FTException(failCause, curName, e);
            }
            if (log.isTraceEnabled()) {
                log.trace(iConnection + " current directory " + currentDir);
            }
        } // for (directories)
        return true;
    }

    /**
     * Creates every prefix of dir relative to the current remote directory: [x,y,z] gives mkdir
     * "x", "x/y", "x/y/z". Errors are ignored so that existing levels do not stop the loop. The
     * method always returns true and leaves currentDir unchanged.
     */
    public boolean mkdir(FTRemoteDir dir) throws FTException, InvalidStateException {
        String commandName = "mkdir";
        mustBeLoggedIn(commandName);
        ensureMayExecuteInvariantMkdir(dir);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dir.getDirs().length; i++) {
            sb.append(dir.getDirs()[i]);
            String curName = sb.toString();
            try {
                sftpChannel.mkdir(curName);
                if (log.isTraceEnabled()) {
                    log.trace(iConnection + " created the directory " + curName);
                }
            } catch (SftpException e) {
                // the directory may already exist
            }
            // The separator is added after the mkdir, so no created path ends with "/".
            sb.append('/');
        }
        return true;
    }

    /**
     * Any failure to load the key is logged at info level and swallowed, so one unreadable key
     * file does not stop the login.
     */
    private void addIdentity(JSch jsch, String filename) {
        try {
            jsch.addIdentity(filename);
        } catch(Throwable ignore) {
            // FIXME: encrypted key is unsupported by jsch
            //        have to store passphrase which is useless because passphrase should be encrypted too
            // workaround: decode the key to hex
            log.info("failed to load the hostKey from file '" + filename + "'", ignore);
        } //try
    } //func

    /**
     * The existence check avoids sending absent candidate paths to JSch. Absent files are only
     * traced.
     */
    private void addIdentityIfExists(JSch jsch, String filename) {
        if(new File(filename).exists()) {
            log.debug("file '" + filename + "' exists, trying to read");
            addIdentity(jsch, filename);
        } else {
            log.trace("file '" + filename + "' doesn't exist");
        } //if
    } //func

    // Todo: refactoring & complexity reduce
    public boolean login(FTCredentials credentials)
            throws FTCreateConnectionException, InvalidStateException {
        // A second login on a connected instance is refused. The caller must call logout first.
        if (sftpChannel != null) {
            throw new InvalidStateException("already logged in");
        } //fi
        
        log.debug(iConnection + " going to login() for " + credentials);
        // Runs before the JSch session is created, so the session sees the edited
        // PreferredAuthentications value.
        initJSCHConfigIfNeed();

        // The lock is held for the whole login and released in the finally block, on every exit
        // path.
        lock();
        try {
            jsch = new JSch();
            // When the credentials carry no port, 22 (the standard SSH port) is used.
            session = jsch.getSession(credentials.getUser(), credentials.getHost(), credentials.getPort() == null ? 22 : credentials.getPort());
            UserInfo ui = new F9JSchUserInfo(credentials);
            // add jsch logger
            final JSchLoggerHookImpl loggerHook = new JSchLoggerHookImpl();
            // JSch.setLogger is static, so this replaces the logger for all JSch instances in the
            // process. The most recent login's hook receives every message.
            JSch.setLogger( SFTP_JSch.getJSchLogger( log, loggerHook ));
            // try to find and add to identities server's and user's private keys
            if (ourKeyFile != null && credentials.isUseIdentities()) {
                // Each candidate goes through addIdentityIfExists, so a missing or unreadable file
                // is skipped.
                String ourKeyFileName = ourKeyFile.toString();
                addIdentityIfExists(jsch, ourKeyFileName);
                addIdentityIfExists(jsch, ourKeyFileName + ".rsa");
                addIdentityIfExists(jsch, ourKeyFileName + ".dss");
            }
            if (credentials.getUserKeys() != null) {
                for (FTCredentials.Key key : credentials.getUserKeys()) {
                    // add keys (if any) to jsch identities. jsch api accepts extended (open ssh format only)
                    // private keys (in "PuTTY", "secure crt" and "Python/Java/C++/Net-SSH2" formats)
                    try {
                        // Registers each stored key under the name "key#<dbId>", using the key
                        // text converted by FTUtil.stringToByteArrayU8, with no public key and no
                        // passphrase. A key JSch cannot parse is logged with its id and skipped.
                        jsch.addIdentity("key#" + key.getDbId(), FTUtil.stringToByteArrayU8(key.getTextRepresentation()) /*value*/, null, null);
                    } catch(Throwable ignore) {
                        log.warn("failed to read the user private key, keyId=" + key.getDbId() + " for credentials " + credentials + " : unknown format", ignore);
                    } //try
                } //for (all keys)
            } //fi (keys)
            // The user info is built from the same credentials and must be set before connect,
            // which consults it during authentication.
            session.setUserInfo(ui);
            try {
                // The connect timeout covers the handshake and authentication. The command timeout
                // is set on the session only after it is connected. Both long config values are
                // cast to int.
                session.connect((int) getConfig().getConnectTimeout());
                session.setTimeout((int) getConfig().getCommandTimeout());
            } catch (JSchException jschEx) {
                // Both branches log at debug. The first also attaches the stack trace.
                if (log.isDebugEnabled()) {
                    log.debug(iConnection + " login() failed: " + jschEx.getMessage(), jschEx);
                } else {
                    log.debug(iConnection + " login() failed: " + jschEx.getMessage());
                } //fi
                // show HINT. if the EXCEPTION has been thrown because of encoded key
                synchronized (credentials) { // against deadlock (the dealock if synchronization is on LOGGER gotted from `log.isDebugEnabled()`)
                    if (SFTP_JSch.isCredentialsMarkedAsEncoded(credentials) && !SFTP_JSch.isCredentialsMarkedAsReported(credentials)) {
                        FTCredentials.Key key = null;
                        String message = "the login failed because of encoded key (credentials '" + credentials + "'";
                        if ( credentials.getUserKeys() != null ) { 
                            // A keyId is added to the message only when exactly one user key
                            // exists, because only then is it clear which key is meant.
                            if (credentials.getUserKeys().size() == 1) {
                                // try to define a keyId
                                key = credentials.getUserKeys().iterator().next();
                            } //if
                        } //fi
                        if (key != null) {
                            message += "', keyId=" + key.getDbId();
                        } //fi
                        log.warn(message + ")");
                        SFTP_JSch.markCredentialsAsReported(credentials);
                    } //fi
                } // synchronized
                // Note* errorMessage & TransferStatus required in DB. see FTCreateConnectionException.makeTransferStatus()
                throwProperConnectionException(jschEx, "login fails");
            } //try-catch
            
            // Reached only after a successful connect, because throwProperConnectionException
            // always throws.
            final Channel channel = session.openChannel("sftp");
            channel.connect((int) getConfig().getConnectTimeout());
            // Assigned only after channel.connect returns, so a half-opened channel never marks
            // the instance as logged in. The credentials are stored after that.
            sftpChannel = (ChannelSftp) channel;
            setCredentials(credentials);
        } catch (JSchException e) {
            // Handles JSchException from getSession, openChannel or channel.connect. The
            // FTCreateConnectionException thrown inside the inner catch is not a JSchException, so
            // it skips this block and goes straight to the finally.
            closeSession();
            jsch = null;
            throwProperConnectionException(e, "login fails");
        } finally {
            // Cleanup for every failed path, including exceptions not caught above: without a
            // channel, the session and the JSch instance are dropped.
            if (sftpChannel == null) {
                if (session != null) {
                    closeSession();
                }
                jsch = null;
            }
            unlock();
        }
        // Every failure leaves by an exception, so when this line is reached sftpChannel is set
        // and the result is true.
        return sftpChannel != null;
    }

    /**
     * Nulls the field after closing so that later logins and logouts see no session.
     */
    private void closeSession() {
        close(session, log);
        session = null;
    }
    
    /**
     * Null-tolerant. Exceptions from disconnect are logged at debug and swallowed, so callers in
     * cleanup paths never see them.
     */
    private static void close(Session session, Logger logger) {
        if (session == null) {
            return;
        }
        try {
            log.debug("going to close the session");
            session.disconnect();
            log.debug("the session " + session + " has been closed");
        } catch (Exception ignore) {
            logger.debug("exception while closing the session", ignore);
        }
    }
    
    //todo: Extract resolver error to the separate class
    /**
     * Resolve on database state of connection
     *
     * @param th error
     * @param messageToLog message information
     * @throws FTCreateConnectionException exception
     */
    private void throwProperConnectionException(Throwable th, String messageToLog)
            throws FTCreateConnectionException {
        // Maps a connection failure to a TransferStatus and a fail cause, records it with
        // connectionError, and always throws. For example, a JSchException wrapping an
        // UnknownHostException gives NO_SUCH_HOST and HOST_UNKNOWN, with the message "login fails
        // : " followed by the cause's message. A cause of any other type falls through to
        // CANT_LOGIN and LOGIN_FAIL.
        FTCreateConnectionException.FailCause failCause = null;
        // workaround:
        // FIXME: timeout message is shown when jsc connection fails during connection trial (about 3 sec?)
        // It's hard to handle connection timeout generally,
        // and also "failed DNS query" has the same message of connection timeout ("DNS query timeout")
        // resolver uses /etc/hosts or /etc/resolv.conf and is already configured
        if (th instanceof JSchException) {
            // A JSch timeout with no underlying cause (a message beginning "timeout: ") is treated
            // as the server not replying. Its th then becomes null, so the checks below are
            // skipped.
            if (th.getCause() == null && th.getMessage().startsWith("timeout: ")) {
                connectionError(TransferStatus.CANT_LOGIN, messageToLog);
                failCause = FTCreateConnectionException.FailCause.FTP_SERVER_DIDNT_REPLY;
            } // if
            // Only one level is unwrapped. The checks below look at the direct cause of the
            // JSchException.
            th = th.getCause();
        }
        if (th != null) {
            // The cause's message is appended for every non-null cause, including types that fall
            // through to LOGIN_FAIL.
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
        // The fallback covers causes of other types and a JSchException with neither a cause nor a
        // timeout message.
        if (failCause == null) {
            connectionError(TransferStatus.CANT_LOGIN, messageToLog);
            failCause = FTCreateConnectionException.FailCause.LOGIN_FAIL;
        }
        FTCreateConnectionException exceptionToThrow = new FTCreateConnectionException(failCause, messageToLog);
        throw exceptionToThrow;
    }

    /**
     * Can be called when not logged in, because each step checks for or tolerates null. It always
     * returns true and does not take the lock that login and transfer use.
     */
    public boolean logout() throws InvalidStateException {
        log.debug(iConnection + " going to logout() for " + getCredentials());
        if (sftpChannel != null) {
            // The channel is disconnected before the session it belongs to is closed.
            sftpChannel.disconnect();
            sftpChannel = null;
        }
        // FIXME: if session is not closed then SFTP connection will be frozen
        closeSession();
        setCredentials(null);
        jsch = null;
        return true;
    }

    public boolean isLoggedIn() {
        return sftpChannel != null;
    }

    /**
     * Moves up one remote level with a relative "..". currentDir is replaced only after the remote
     * cd succeeds, so a failure leaves it unchanged.
     */
    public boolean cdParent() throws FTException, InvalidStateException {
        String commandName = "cdParent";
        mustBeLoggedIn(commandName);
        try {
            sftpChannel.cd("..");
            currentDir = new FTRemoteDirImpl(currentDir, 1);
            return true;
        } catch (SftpException e) {
            throw new FTException(FTException.FailCause.FAILED_TO_CHANGE_DIRECTORY, commandName, e);
        }
    }

    /**
     * The logged-in check happens before the lock is taken. The whole operation then runs under
     * the lock, which is released in finally. CHECK_CONNECTION is handled as an upload. Task types
     * not listed fall through to return false.
     */
    public boolean transfer(FTTask transfer, String remotePath) throws FTException, InvalidStateException {
        String commandName = "transfer";
        log.debug(iConnection + " going to transfer() for " + transfer);
        mustBeLoggedIn(commandName);
        lock();
        try {
            switch (transfer.getTaskType()) {
                case DOWNLOAD:
                    return download(transfer, remotePath);
                case CHECK_CONNECTION:
                case UPLOAD:
                    return upload(transfer, remotePath);
                case DELETE:
                    return delete(transfer, remotePath);
            }
        } finally {
            unlock();
        }
        return false;
    }

    /**
     * Download from server TODO: Divide to methods: prepare streams (fill file)
     * / create thread / control
     *
     * @param task Transfer task
     * @return is finished
     */
    private boolean download(final FTTask task, final String remotePath) {
        // Marks the task as connecting, then gives up with false if the task is already finished.
        task.enterState(FTTask.TaskState.CONNECT);
        if (task.isFinished()) {
            log.debug(iConnection + " transfer expired");
            return false;
        }
        // A negative size means lstat failed. The download still goes ahead, but the length check
        // after the transfer is skipped.
        final long remoteFileLength = getFileSize(task, remotePath);
        if (remoteFileLength < 0) {
            log.info(iConnection + " Can't get exact filesize, accept filesize");
        } else if (task.getMaxFileSize() > 0 && remoteFileLength > task.getMaxFileSize()) {
            final String message = "The length of file '" + task.getRemoteFile() + "' (" + remoteFileLength + ") exceed the allowed maximum (" + task.getMaxFileSize() + ")";
            log.info(iConnection + message);
            taskError(task, TransferStatus.LACK_OF_RESOURCES, message);
            return true;
        }

        OutputStream fos = null;
        InputStream fis = null;
        Exception lastException = null;
        // FIXME: 3 exceptions catch is ugly
        try {
            if (log.isDebugEnabled()) {
                log.debug(iConnection + " going to load " + task.getRemoteFile() + " from " + sftpChannel); // logging before lengthy operations
            }
            // A second check, because the task can finish while the size lookup runs.
            if (task.isFinished()) {
                return true;
            }
            task.enterState(FTTask.TaskState.TRANSFER);

            try {
                // Any SftpException is kept in lastException so that its message and cause can be
                // carried into the FileNotFoundException below.
                fis = sftpChannel.get(remotePath);
            } catch (SftpException e) {
                lastException = e;
            }
            if (fis == null) {
                String message = lastException != null ? lastException.getMessage() : null;
                task.setLastErrorMessage(message);
                message = "can't get remote file: '" + message + "'";
                // The FileNotFoundException is thrown after taskError and is caught by the
                // catch-all at the end, which also calls connectionError and returns false.
                final IOException ex = new FileNotFoundException(message);
                taskError(task, TransferStatus.FILE_DOES_NOT_EXIST, message);
                if (lastException != null) {
                    ex.initCause(lastException);
                }
                throw ex;
            }
            
            try {
                // Wraps the remote stream in an InputStreamProxy only when a partition is set
                // (partitionId of 0 or more) and shaping is enabled. If the proxy cannot be
                // created, the unshaped stream is kept.
                if (task.getPartitionId() >= 0 && task.isShaperEnabled()) {
                    final InputStream fis2 = new InputStreamProxy(fis, task.getPartitionId());
                    if (fis2 == null) {
                        log.warn(iConnection + " can't get FileStream proxy to control speed, speed will be unlimited for partitionId=" + task.getPartitionId());
                    } else {
                        fis = fis2;
                    } //if
                } //if
            } catch (RemoteException e) {
                log.warn(iConnection + " can't get FileStream proxy to control speed, speed will be unlimited for partitionId=" + task.getPartitionId(), e);
            } //try-catch

                // Progress shared between the worker's run() and the checks after the transfer.
                // isReadOp says whether the last operation was a read or a write, and length
                // counts the bytes written so far.
                class TransferLocalContext { // provide a context for thread instead of "<property>"s
                    public boolean isReadOp = true;
                    public long length = 0L;
                    public String errorText = "";
                    public boolean error = false;
                } //class
                
                final TransferLocalContext localContext = new TransferLocalContext();
                // The same watchdog-wrapped stream is read by the worker and handed to
                // TransferFile as its second argument.
                final InputStreamTiming streamWatchdog = new InputStreamTiming(fis);
                // Opened before the worker starts and closed in the worker's finally block, never
                // in this method's finally.
                final OutputStream fosf = task.getLocalFile().getOutputStream(); // finalized->closed
                final TransferFile transferFile = new TransferFile(
                        new Runnable() {
                    public void run() {
                        boolean inputIsClosed = false;
                        try {
                            // Copies in 2048-byte chunks. The loop stops on any read result of 0
                            // or less, not only on -1.
                            final byte[] buffer = new byte[2048];
                            int nread;
                            while ((nread = streamWatchdog.read(buffer)) > 0) {
                                // Cleared around each write so the catch can tell which side
                                // failed. For example, if a write throws after 4096 bytes were
                                // counted, errorText reads "I/O error on 'write local' file
                                // operation, file offset 4096".
                                localContext.isReadOp = false;
                                fosf.write(buffer, 0, nread);
                                localContext.isReadOp = true;
                                localContext.length += nread;
                            } // while
                            // After end of stream, any later failure is attributed to the remote
                            // read.
                            localContext.isReadOp = true; // in case EOF
                            //todo: check that size is full, remoteFileLength. The size is checked in upper code.
                            log.debug(iConnection + " transfer completed, going to close data socket");

                            closeStreamIgnoreError(streamWatchdog, "input stream");
                            // Marks the input as closed on the success path so the finally block
                            // does not close it a second time.
                            inputIsClosed = true;

                            log.debug(iConnection + " data socket is closed");
                        } catch (IOException e) {
                            //todo: if file size is right, not error
                            log.info(iConnection + " error during transfer ", e);
                            localContext.error = true;
                            localContext.errorText = "I/O error on '" + (localContext.isReadOp ? "read remote" : "write local") + "' file operation, file offset " + localContext.length;
                            return;
                        } catch (Throwable e) {
                            log.info(iConnection + " error during transfer ", e);
                            localContext.error = true;
                            localContext.errorText = "Some error on '" + (localContext.isReadOp ? "read remote" : "write local") + "' file operation, file offset " + localContext.length;
                            return;
                        } finally {
                            // The local output is always closed here, whether the copy succeeded
                            // or failed.
                            closeStreamIgnoreError(fosf, "output stream");
                            if (!inputIsClosed) {
                                closeStreamIgnoreError(streamWatchdog, "input stream");
                            } //fi
                            log.debug(iConnection + " " + localContext.length + " bytes has been read");
                        } //try
                    } //run()

                    @Override
                    public String toString() {
                        return SFTPConnectionImpl.this.toString() + " : download";
                    }

                } //class & object
                ,streamWatchdog
              );
            // The timeout is the time left before the deadline, e.g. a deadline 30000 ms from now
            // gives 30000. When the deadline has already passed, no timeout is set.
            if (task.isDeadLineSet()) {
                final long current = System.currentTimeMillis();
                if (task.getDeadLine() > current) { // otherwise - run() will kill thread
                    transferFile.setFileTransferTimeout((task.getDeadLine() - current));
                } //if
            } //if
            // Outcomes are read from transferFile and localContext after this call.
            transferFile.run();

            // Clearing fis keeps the finally block below from closing the stream again.
            fis = null; // must be no exception after `fis = null'
            fos = null;
            
            boolean success = transferFile.isFinished();
            final long downloadedLength = localContext.length;
            String transferErrorCause = transferFile.getCause();
            
            // check downloading
            if (remoteFileLength > 0 && remoteFileLength != localContext.length) {
                if (transferErrorCause == null || transferErrorCause.length() == 0) {
                    transferErrorCause = "fail to download file, length = " + remoteFileLength + " bytes, downloaded " + downloadedLength + " bytes";
                } //fi
                success = false;
            } else if (success && localContext.error) {
                transferErrorCause = localContext.errorText;
                success = false;
            } //fi
            
            log.trace(iConnection + " success = " + success);
            if (!success) {
                closeStreamIgnoreError(streamWatchdog, "input stream");
                // The status is chosen by the side that last failed: REMOTE_FILE_IOERROR for a
                // read, LOCAL_FILE_IOERROR for a write.
                connectionError(task, localContext.isReadOp ? TransferStatus.REMOTE_FILE_IOERROR : TransferStatus.LOCAL_FILE_IOERROR, transferErrorCause);
            } else {
                task.taskFinished(new FTTaskExecutionResult(TransferStatus.OK, 0));
                if (localContext.length > 0 && log.isDebugEnabled()) {
                    log.debug(iConnection + " " + localContext.length + " bytes were transferred");
                } //fi
                if (log.isDebugEnabled()) {
                    log.debug(iConnection + " stored into " + task.getLocalFile().toString() + ", filelength = " + task.getLocalFile().length() + " bytes");
                }
            }
            return success;
        } catch (Throwable e) {
            connectionError(task, TransferStatus.REMOTE_FILE_IOERROR, "error occurs");
            return false;
        } finally {
            // Closes whatever was not handed over to the worker. Both streams are null once the
            // transfer has run.
            closeStreamIgnoreError(fos, "output stream");
            closeStreamIgnoreError(fis, "input stream");
        } //try
    }

    /**
     * lstat does not follow symbolic links, so a link reports its own size. Any SftpException
     * gives the FTPUtilities absence value, which callers treat as "not found / unknown" when it
     * is negative.
     */
    private long getFileSize(FTTask task, final String remotePath) {
        //todo ??? trim
        //todo expand path to full
        try {
            return sftpChannel.lstat(remotePath).getSize();
        } catch (SftpException e) {
            return FTPUtilities.FTPRemoteFileLengthOnAbsence;
        }
    }

    /**
     * Try to find unique name.
     * @param task Transfer task
     * @return uniqueName
     */
    private String getRemoteFile(FTTask task, final String remotePath) {
        // Builds the first free numbered variant of remotePath: for "report.csv", it probes
        // "report(1).csv", "report(2).csv" and so on until lstat fails. A dot at index 0 or at the
        // end is not treated as an extension, so ".bashrc" gives ".bashrc(1)".
        String basename = remotePath;
        String extension = "";
        int j = remotePath.lastIndexOf(".");
        if (j > 0 && j < remotePath.length() - 1) {
            basename = remotePath.substring(0, j);
            extension = remotePath.substring(j);
        } //fi
        String remote;
        int i = 1;
        remote = basename + "(" + i + ")" + extension;
        // Each probe is a remote lstat round trip. The loop stops at the first name that does not
        // exist, or when i reaches Integer.MAX_VALUE.
        for (; getFileSize(task, remote) >= 0 && i < Integer.MAX_VALUE; i++, remote = basename + "(" + i + ")" + extension);
        return remote;
    }

    /**
     * Upload to server
     *
     * @param task Transfer task
     * @return is successful
     * @throws FTException
     */
    private boolean upload(FTTask task, String remotePath) throws FTException {
        // Uploads the task's local file to remotePath, or to a fresh numbered name when the target
        // exists and rewriting is off. It returns true on success, returns false for a missing
        // local file or a finished task, and throws FTException when the transfer cannot be
        // verified.
        InputStream fis = null;

        boolean result = false;

        // todo: this block may be sub-procedure
        try {
            try {
                // If the local file cannot be opened, the task gets FILE_DOES_NOT_EXIST and the
                // method returns false.
                fis = task.getLocalFile().getInputStream();
            } catch (Exception e1) {
                log.warn(iConnection + " " + task.getLocalFile().getName() + " is not available to upload ", e1);
                taskError(task, TransferStatus.FILE_DOES_NOT_EXIST, "can't find file");
                return result;
            } //try-catch

            if (task.getPartitionId() >= 0 && task.isShaperEnabled()) {
                try {
                    // If the proxy cannot be built, fis keeps the plain local stream and the
                    // upload runs unshaped.
                    fis = new InputStreamProxy(fis, task.getPartitionId());
                } catch (Exception e) {
                    // get exception if partition killed by disabling of speed limitation
                    log.warn(iConnection + " failed to get shaped input stream: workaround - use unshaped partition", e);
                } //try-catch
            } else {
                log.info("use unshaped partition");
            }
            task.enterState(FTTask.TaskState.TRANSFER);

            // Returning here leaves fis open only until the finally block closes it.
            if (task.isFinished()) {
                return result;
            } //fi
            
            final InputStreamTiming streamWatchdog = new InputStreamTiming(fis);
            // The task's size is used unless it is 0, in which case the local file's current
            // length is used.
            long localFileLength = /*potential issue: size changed*/ task.getFileSize() == 0 ? task.getLocalFile().length() : task.getFileSize();
            long remoteFileLength = getFileSize(task, remotePath);
            // A size of 0 or more means the target already exists. It is either overwritten or
            // replaced by a numbered name from getRemoteFile.
            if (remoteFileLength >= 0) { // already exists
                //todo FTPClientConnectionImpl: overwrite success
                if (getCredentials().isRewriteExistingFiles()) {
                    log.info(iConnection + " file " + remotePath + " already exists and has size = "
                            + remoteFileLength + " will be rewritten, localFileLength = " + localFileLength);
                } else {
                    String remotePath1 = getRemoteFile(task, remotePath);
                    log.info(iConnection + " file " + remotePath + " already exists and has size = "
                            + remoteFileLength + ", localFileLength = " + localFileLength + ", will upload into " + remotePath1);
                    //todo save changed nameRemote
                    remotePath = remotePath1;
                } //fi
            } //fi            
            final String remotePathFinal = remotePath; // must be final for declararing
            final TransferFile transferFile = new TransferFile(new Runnable() {
                public void run() {
                    try {
                        // When ConnectionImplUtil reports the task as already completed, the put
                        // is skipped entirely.
                        if (new ConnectionImplUtil().isCompleted(iConnection, task)) {
                            log.info("" + iConnection + " already UPLOAD_SUCCESSFUL, skip " + task);
                            return;
                        } //if
                        if (task.isTransferViaTemporary()) {
                            // upload into a temporary remote file, then rename it to the target name
                            final String remoteTmp = remotePathFinal + ".tmp" + String.format("%04d", randomNumberGenerator.nextInt());
                            sftpChannel.put(streamWatchdog, remoteTmp, ChannelSftp.OVERWRITE);
                            // The rename runs only after the whole put has returned, so the target
                            // name is given to a fully written file.
                            sftpChannel.rename(remoteTmp, remotePathFinal);
                        } else {
                            sftpChannel.put(streamWatchdog, remotePathFinal, ChannelSftp.OVERWRITE);
                        } //fi
                        log.debug(iConnection + " transfer is finished successfully");
                    } catch (SftpException e) {
                        // Recording the error here makes getLastError() non-null, which the
                        // success checks below require to be null.
                        connectionError(task, TransferStatus.REMOTE_FILE_IOERROR, "failed to store file");
                        if (log.isTraceEnabled()) {
                            log.trace(iConnection + " transfer is failed", e);
                        } else {
                            log.info(iConnection + " transfer is failed");
                        }
                        //todo check
                    } finally {
                        closeStreamIgnoreError(streamWatchdog, "reading stream"); // the stream must be closed, otherwise thread is deadlocked
                    }

                }//run()

                @Override
                public String toString() {
                    return SFTPConnectionImpl.this.toString() + " : upload";
                }
            }, streamWatchdog);
            // Same deadline handling as in download: only the remaining time is passed, and a past
            // deadline sets nothing.
            if (task.isDeadLineSet()) {
                final long current = System.currentTimeMillis();
                if (task.getDeadLine() > current) { // otherwise - run() will kill thread
                    transferFile.setFileTransferTimeout(task.getDeadLine() - current);
                } //if
            } //if
            transferFile.run();
            
            if (log.isTraceEnabled()) {
                log.trace(iConnection + " remoteFileLength = " + remoteFileLength);
            }
            final boolean success;
            // With a temporary file, success means TransferFile finished and no error was
            // recorded. With a direct upload, the remote size is read again and must equal the
            // expected length, e.g. 5000 local and 5000 remote succeed while 4096 remote fails. An
            // unreadable size counts as success only if no error was recorded.
            if (task.isTransferViaTemporary()) { // remote size is not checked after rename
                success = transferFile.isFinished() && (getLastError() == null);
            } else {
                remoteFileLength = getFileSize(task, remotePath);
                success = transferFile.isFinished() && (
                              ((remoteFileLength < 0 && (getLastError() == null)) 
                              || remoteFileLength == (task.getFileSize() == 0 ? task.getLocalFile().length() : task.getFileSize()))
                          );
            } //fi
            //todo: check equals in the transfer file
            if (log.isTraceEnabled()) {
                log.trace(iConnection + " success = " + success);
            }
            // The worker has already closed the wrapping stream, so the finally block must not
            // touch fis.
            fis = null; // must be no exception after `fis = null'
            if (!success) {
                final String message = "File could not be stored on the host";
                // The task receives TransferFile's cause, while the thrown exception carries the
                // fixed message.
                connectionError(task, TransferStatus.REMOTE_FILE_IOERROR, transferFile.getCause());
                FTException ex = new FTException(FTException.FailCause.TRANSFER_FAILED, message);
                throw ex;
            }
            result = true;
            task.taskFinished(new FTTaskExecutionResult(TransferStatus.OK, 0));
        } finally {
            if (fis != null) {// may be null in case of exception
                closeStreamIgnoreError(fis, "reading stream");
            } //if
        } // try-finally
        return result;
    }

    /**
     * Removes remotePath and checks the result with lstat. It returns false if the task is already
     * finished, returns true on success, and otherwise records REMOTE_FILE_IOERROR and throws
     * FTException.
     */
    private boolean delete(FTTask task, String remotePath) throws FTException {

        boolean result = false;

        task.enterState(FTTask.TaskState.CONNECT);
        if (task.isFinished()) {
            return result;
        }
        // The size is read before rm only to decide below whether the file existed.
        long remoteFileLength = getFileSize(task, remotePath);
        if (log.isDebugEnabled()) {
            log.debug(iConnection + " file " + remotePath + " exists and has size = " + remoteFileLength);
        }
        try {
            sftpChannel.rm(remotePath);
            result = true;
        } catch (SftpException e) {
            if (log.isDebugEnabled()) {
                log.debug(iConnection + " error while deleting file " + remotePath, e);
            } else {
                log.info(iConnection + " error while deleting file " + remotePath);
            }
            result = false;
        }

        final boolean success;
        // A file that was already absent counts as deleted, whatever rm reported.
        if (remoteFileLength < 0) {
            success = true;
        } else if (result && remoteFileLength >= 0) {
            // After a successful rm the file must really be gone: lstat has to fail, giving a
            // negative size.
            remoteFileLength = getFileSize(task, remotePath);
            if (log.isTraceEnabled()) {
                log.trace(iConnection + " remoteFileLength = " + remoteFileLength);
            }
            success = result && remoteFileLength < 0;
        } else {
            success = false;
        } //fi
        if (log.isTraceEnabled()) {
            log.trace(iConnection + " success = " + success);
        }
        if (success) {
            task.taskFinished(new FTTaskExecutionResult(TransferStatus.OK, 0));
            return success;
        } //if
        final String message = "The deleting failed";
        connectionError(task, TransferStatus.REMOTE_FILE_IOERROR, message);
        FTException ex = new FTException(FTException.FailCause.TRANSFER_FAILED, message);
        throw ex;
    } //delete

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append("SFTPConnection#").append(iConnection).append(":");
        // Shows the channel only while logged in. Otherwise it shows "closed".
        buf.append(sftpChannel != null ? "opened:" + sftpChannel : "closed");
        return buf.toString();
    } // toString()

    //TODO endure all exception (for all methods)
    private void mustBeLoggedIn(String operationName) throws InvalidStateException {
        // The guard used by commands that need an open channel. It throws InvalidStateException
        // naming the operation.
        if (sftpChannel == null) {
            throw new InvalidStateException("operation " + operationName + "() must be called in connected state; it unconnected now");
        }
    } //func
} // class
