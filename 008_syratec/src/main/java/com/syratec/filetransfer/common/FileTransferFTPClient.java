/*
 * Uploads streams to an FTP server through Apache Commons Net, connecting and logging in as soon
 * as it is constructed. getOutputStream() chooses how to create parent directories from attemptNo
 * % 3, tries the stored passive or active mode first and then the other one, and records in the
 * manager which mode worked. Remote paths longer than 255 characters instead go through
 * getOutputStream255(), which changes into each directory and records the path in pwd.
 * transferFile() then walks back up with restoreWorkingDirectory(), and while pwd is not null the
 * connection refuses further uploads.
 */
package com.syratec.filetransfer.common;

import com.syratec.inf.interfaces.FTPDestinationValue;
import com.syratec.upload.FTPException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Optional;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.jboss.logging.Logger;

public class FileTransferFTPClient extends BaseFileTransferClient implements FileTransferClient {
    private static final Logger LOG = Logger.getLogger(FileTransferFTPClient.class);
    public static final int FTP_PORT_DEFAULT = 21;
    public static final String FTP_CONTROL_ENCODING = "UTF-8";
    /**
     * Remote paths longer than this go through the change-directory route in getOutputStream255().
     */
    protected static final int LONG_FILENAME_LENGTH = 255;

    private final FileTransferManager fileTransferManager;
    private final String url;
    private final Long credentialsId;
    private final boolean windowsNamingConventions;
    private final FTPClient ftpClient;
    protected FTPDestinationValue ftpDestination;
    private long loginTs = 0; // logout() only if loginTs>0
    /**
     * Relative path of the directories entered by getOutputStream255(), such as "/a/b"; null means
     * the connection is still in its login directory.
     */
    private String pwd = null;

    public FileTransferFTPClient(FileTransferManager fileTransferManager, FTPClient ftpClient, FTPDestinationValue ftpDestinationValue) throws IOException {
        super(fileTransferManager, ftpDestinationValue);
        this.fileTransferManager = fileTransferManager;
        this.ftpClient = ftpClient;
        credentialsId = ftpDestinationValue.getCredentials().getId();
        windowsNamingConventions = ftpDestinationValue.getCredentials().isWindowsNamingConventions();
        ftpDestination = ftpDestinationValue;
        String host = ftpDestinationValue.getCredentials().getHost();
        String login = ftpDestinationValue.getCredentials().getUser();
        String password = ftpDestinationValue.getCredentials().getPassword();
        int port = getFtpPort(ftpDestinationValue);
        url = buildFtpUrlPreview(host, port, login);
        connectAndLogin(host, port, login, password);
    }

    private void connectAndLogin(String host, int port, String login, String password) throws IOException {
        try {
            ftpClient.setControlEncoding(FTP_CONTROL_ENCODING);
            // Without a manager, or with a timeout of zero or less, the library's default timeouts
            // stay in place.
            int timeout = fileTransferManager == null ? 0 : fileTransferManager.getTimeout();
            if (timeout > 0) {
                ftpClient.setDefaultTimeout(timeout);
                ftpClient.setConnectTimeout(timeout);
                ftpClient.setDataTimeout(timeout);
            }
            ftpClient.connect(host, port);// connect before setSoTimeout(timeout)
            if (timeout > 0) {
                ftpClient.setSoTimeout(timeout);// socket timeout
            }
            // Hook for subclasses, run after connecting and before the reply code is checked.
            initConnection();
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                throw new FTPException("FTP response received: " + trim(ftpClient.getReplyString()));
            }
            // A false login result becomes LoginFailedException carrying the server's reply text.
            if (!ftpClient.login(login, password)) {
                throw new LoginFailedException(trim(ftpClient.getReplyString()));
            }
             loginTs = System.currentTimeMillis();
        } catch (IOException e) {
            disconnect(); // prevent a connection leak
            throw e;
        }
    }

    protected void initConnection() throws IOException {
    }

    protected int getFtpPort(FTPDestinationValue ftpDestinationValue) {
        // A missing port, or one of zero or less, falls back to 21.
        int port = Optional.ofNullable(ftpDestinationValue.getCredentials().getPort()).orElse(FTP_PORT_DEFAULT);
        if (port <= 0) {
            port = FTP_PORT_DEFAULT;
        }
        return port;
    }

    /**
     * Only prepends the file-name prefix; no escaping or quoting is applied.
     */
    protected String quote(String remote) {
        return getFilenamesPrefix() + remote;
    }

    protected String getFilenamesPrefix() {
        return filenamesPrefix;
    }

    protected String buildFtpUrlPreview(String host, int port, String login) {
        StringBuilder urlBuilder = new StringBuilder()
                .append("ftp://").append(login).append('@').append(host);
        if (port != FTP_PORT_DEFAULT) {
            urlBuilder.append(':').append(port);
        }
        urlBuilder.append("/").append(getFilenamesPrefix());
        return urlBuilder.toString();
    }

    static String trim(String s) {
        if (s == null) {
            return null;
        }
        return s.trim();
    }

    public FTPClient getFtpClient() {
        return ftpClient;
    }

    /**
     * Sends MKD for each cumulative prefix except the last component, ignoring the results; for
     * "a/b/f.txt" it sends "a" and then "a/b".
     */
    private void mkdirs(String path) throws IOException {
        StringBuilder pathName = new StringBuilder();
        String dir[] = path.split("/");
        for (int i = 0; i < dir.length - 1; i++) {
            pathName.append(dir[i]);
            ftpClient.makeDirectory(pathName.toString());
            LOG.debug(trim(ftpClient.getReplyString()));
            pathName.append("/");
        }
    }

    /**
     * Lists the parent directory and compares entry names exactly, case included.
     */
    private boolean exists2(String path, String name) throws IOException {
        for (FTPFile ftpFile : ftpClient.listFiles(path)) {
            if (name.equals(ftpFile.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates only directories that a listing shows as missing, skipping empty and "." components;
     * listing and MKD errors are logged and ignored.
     */
    private void mkdirs2(String path) {
        StringBuilder pathName = new StringBuilder();
        String dir[] = path.split("/");
        for (int i = 0; i < dir.length - 1; i++) {
            if (!"".equals(dir[i]) && !".".equals(dir[i])) {
                boolean found = false;
                try {
                    // For "x/y/f.txt" this checks "x" in "" and then "y" in "x/", sending MKD only
                    // for the names it does not find.
                    found = exists2(pathName.toString(), dir[i]);
                } catch (IOException e) {
                    LOG.debug("IOException in mkdirs2(), url = " + url + ", ls " + pathName.toString() + ", message= " + e.getMessage());
                }
                if (!found) {
                    try {
                        ftpClient.makeDirectory(pathName.toString() + dir[i]);
                    } catch (IOException e) {
                        LOG.debug("IOException in mkdirs2(), url = " + url + ", mkdir " + pathName.toString() + dir[i] + ", message =" + e.getMessage());
                    }
                }
            }
            // Skipped components are still appended, so the parent path stays aligned with the
            // split parts.
            pathName.append(dir[i]).append("/");
        }
    }
    /**
     * chdir()s along the path, issuing MKD where necessary, then opens a store stream
     * for the last path component. Returns null if a directory can't be entered.
     */
    protected OutputStream getOutputStream255(String remoteQuoted) throws IOException {
        // A connection left inside a subdirectory by an earlier call cannot be used again.
        if (pwd != null) {
            return null;
        }
        String dir[] = remoteQuoted.split("/");
        for (int i=0; i<dir.length-1; i++) {
            // Each cd is relative to the current directory, so the server never receives the full
            // long path.
            if ( ! ftpClient.changeWorkingDirectory(dir[i]) ) {
                // cd failed, try mkdir
                if ( ! (ftpClient.makeDirectory(dir[i]) && ftpClient.changeWorkingDirectory(dir[i])) ) {
                    // Walks back up before giving up, so the connection can be reused.
                    restoreWorkingDirectory();
                    return null;
                }
            }
            LOG.debug("getOutputStream255 cd " + dir[i]);
            // Recorded after each cd so restoreWorkingDirectory() knows how many levels to go up.
            pwd = (pwd == null ? "" : pwd) + "/" + dir[i];
        }
        // Only the last path component is sent with the store command.
        OutputStream os = ftpClient.storeFileStream(dir[dir.length-1]);
        if (os == null) {
            restoreWorkingDirectory();
        }
        return os;
    }

    /**
     * Sends CDUP once per recorded level, trimming pwd; "/a/b" becomes "/a" and then null. If CDUP
     * fails it stops early, and the non-null pwd then blocks reuse.
     */
    private void restoreWorkingDirectory() {
        try {
            while (pwd != null && ftpClient.changeToParentDirectory()) {
                int slash = pwd.lastIndexOf('/');
                pwd = slash > 0 ? pwd.substring(0, slash) : null;
            }
        } catch (IOException e) {
            LOG.debug("IOException in restoreWorkingDirectory(), url = " + url + ", message = " + e.getMessage());
        }
    }

    protected OutputStream getOutputStream(String remote) throws IOException {
        if (pwd != null) {
            // Existing comment notes the cause; every upload must start from the login directory.
            throw new IOException("Can't reuse connection"); // working directory was changed by getOutputStream255()
        }
        OutputStream os = null;
        final String remoteQuoted = quote(remote);
        // 0 tries a direct store first and creates directories only if that fails, 1 runs mkdirs()
        // before its only store, and 2 uses mkdirs2(); attempt 4 gives 1.
        final long method = attemptNo % 3;
        // Starting mode comes from what the manager last stored for these credentials.
        boolean passive = fileTransferManager.isPassiveFTP(credentialsId);
        try {
            // At most two rounds, the second in the opposite passive or active mode.
            for (int i = 0; i < 2; i++) {
                if (passive) {
                    ftpClient.enterLocalPassiveMode();
                } else {
                    ftpClient.enterLocalActiveMode();
                }
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                // Long paths take the change-directory route whatever the method is.
                if (remoteQuoted.length() > LONG_FILENAME_LENGTH) {
                    os = getOutputStream255(remoteQuoted);
                } else {
                    if (method == 0) {
                        os = ftpClient.storeFileStream(remoteQuoted);
                    }
                    if (os == null) {
                        // create the parent directories and retry
                        if (method != 2) {
                            mkdirs(remoteQuoted);
                        } else {
                            mkdirs2(remoteQuoted);
                        }
                        os = ftpClient.storeFileStream(remoteQuoted);
                    }
                }
                if (os != null) {
                    // Success in the second round means the other mode worked, so it is saved for
                    // later attempts.
                    if (i > 0) {
                        fileTransferManager.setPassiveFTP(credentialsId, passive);
                    }
                    return new FTPOutputStream(ftpClient, os);
                }
                passive = !passive;
            }
            // Both modes failed; the error carries the server's last reply.
            throw new FTPException("FTP server reply: " + trim(ftpClient.getReplyString()));
        } catch (IOException e) {
            // Any IOException from the rounds flips the stored mode for the next attempt before it
            // is rethrown.
            fileTransferManager.togglePassiveFTP(credentialsId);
            throw e;
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public boolean ping() {
        return ftpClient.isAvailable();
    }

    @Override
    public void disconnect() {
        // Logout is sent only after a successful login; errors are logged and the connection is
        // still closed.
        if (loginTs > 0) {
            try {
                ftpClient.logout();
            } catch (IOException e) {
                LOG.debug("IOException in logout(), url = " + url, e);
            }
            loginTs = 0;
        }
        if (ftpClient.isConnected()) {
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
                LOG.warn("IOException in disconnect(), url = " + url, e);
            }
        }
    }

    @Override
    public boolean exists(String remote) throws IOException {
        // Any entry in the listing counts as existing.
        FTPFile[] files = ftpClient.listFiles(quote(remote));
        return files != null && files.length > 0;
    }

    @Override
    public long transferFile(InputStream is, String remote, ProgressListener progressListener) throws IOException {
        // getOutputStream() throws rather than returning null, and the stream is closed before the
        // finally block restores the working directory.
        try (OutputStream os = getOutputStream(remote)) {
            return copyLarge(is, os, progressListener);
        } finally {
            restoreWorkingDirectory();
        }
    }

    @Override
    public void remove(String remote) throws IOException {
        ftpClient.deleteFile(quote(remote));
    }

    @Override
    public boolean hasRename() {
        return true;
    }

    @Override
    public boolean rename(String from, String to) throws IOException {
        // Both names get the file-name prefix, so the rename stays within the prefixed area.
        return ftpClient.rename(quote(from), quote(to));
    }
}
