/*
 * Opens an SSH connection and SFTP session in the constructor and then serves existence checks,
 * deletes, renames and uploads against the remote server. Authentication offers every stored key
 * that loads, plus the password through both plain password and keyboard-interactive methods. Each
 * path given to the public methods gets filenamesPrefix prepended by getQuotedFileName before it
 * reaches the SFTP client. sftpClient is assigned only at the end of a successful constructor, and
 * disconnect closes the SFTP session and then the SSH connection.
 */
package com.syratec.filetransfer.common;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.interfaces.FTPDestinationValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.sftp.OpenMode;
import net.schmizz.sshj.sftp.RemoteFile;
import net.schmizz.sshj.sftp.Response;
import net.schmizz.sshj.sftp.SFTPClient;
import net.schmizz.sshj.sftp.SFTPException;
import net.schmizz.sshj.transport.verification.PromiscuousVerifier;
import net.schmizz.sshj.userauth.method.AuthKeyboardInteractive;
import net.schmizz.sshj.userauth.method.AuthMethod;
import net.schmizz.sshj.userauth.method.AuthPassword;
import net.schmizz.sshj.userauth.method.AuthPublickey;
import net.schmizz.sshj.userauth.method.PasswordResponseProvider;
import net.schmizz.sshj.userauth.password.PasswordFinder;
import net.schmizz.sshj.userauth.password.PasswordUpdateProvider;
import net.schmizz.sshj.userauth.password.Resource;

import org.jboss.logging.Logger;

public class FileTransferSFTPClientSshj extends BaseFileTransferClient implements FileTransferClient {

    private static final Logger LOG = Logger.getLogger(FileTransferSFTPClientSshj.class);

    private final String url;
    private final boolean windowsNamingConventions;
    private SSHClient sshClient = null;
    private SFTPClient sftpClient = null;

    /**
     * Connects and authenticates at once; on any IOException it closes whatever was opened and
     * rethrows, so a constructed instance holds an open SFTP session.
     */
    protected FileTransferSFTPClientSshj(FileTransferManager fileTransferManager, SSHClient sshClient, FTPDestinationValue ftpDestinationValue) throws IOException {
        super(fileTransferManager, ftpDestinationValue);

        // Set only around the auth call, so the catch block can tell an authentication failure
        // apart from a connect or session-opening failure.
        boolean isLogin = false;
        try {
            windowsNamingConventions = ftpDestinationValue.getCredentials().isWindowsNamingConventions();

            this.sshClient = sshClient;

            final FTCredentials credentials = ftpDestinationValue.getCredentials();
            final String host = ftpDestinationValue.getCredentials().getHost();
            // Port falls back to 22 when it is missing or not positive, e.g. 0 or -1 become 22.
            final int port = Optional.ofNullable(ftpDestinationValue.getCredentials()).map(FTCredentials::getPort).filter(p -> p > 0).orElse(22);
            final String login = ftpDestinationValue.getCredentials().getUser();
            this.url = "sftp://" + login + "@" + host + (port != 22 ? ":" + port : "") + "/" + filenamesPrefix;

            // A timeout of 0 is used when no manager is given.
            int timeout = (fileTransferManager == null ? 0 : fileTransferManager.getTimeout());

            // Each stored key text becomes a public-key auth method; a key that fails to load is
            // logged and dropped instead of aborting the connection.
            final Set<AuthMethod> authMethods = credentials.getUserKeys()
                    .stream()
                    .map(FTCredentials.Key::getTextRepresentation)
                    .map(key -> {
                        try {
                            return sshClient.loadKeys(key, null, null);
                        } catch (IOException ex) {
                            LOG.error("Exception occurred while loading keys", ex);
                            return null;
                        }
                    })
                    .filter(Objects::nonNull)
                    .map(AuthPublickey::new)
                    .collect(Collectors.toSet());

            // One password object answers both the password and keyboard-interactive prompts, so
            // servers offering either method can be used.
            final StaticPasswordFinder staticPasswordFinder = new StaticPasswordFinder(credentials.getPassword());
            authMethods.add(new AuthPassword(staticPasswordFinder, staticPasswordFinder));
            authMethods.add(new AuthKeyboardInteractive(new PasswordResponseProvider(staticPasswordFinder)));

            sshClient.setConnectTimeout(timeout);
            sshClient.setTimeout(timeout);
            sshClient.addHostKeyVerifier(new PromiscuousVerifier());
            sshClient.connect(credentials.getHost(), port);
            isLogin = true;
            sshClient.auth(credentials.getUser(), authMethods);
            isLogin = false;

            sftpClient = sshClient.newSFTPClient();
        } catch (IOException e) {
            // disconnect checks each client for null, so cleanup works whichever step failed.
            disconnect();
            if (isLogin) {
                throw new LoginFailedException(e.getMessage(), e.getCause());
            } else {
                throw e;
            }
        }
    }

    @Override
    public void disconnect() {
        // Both closes share one try, so an IOException from the SFTP close is logged and the SSH
        // close after it is not reached.
        try {
            if (sftpClient != null)
                sftpClient.close();
            if (sshClient != null)
                sshClient.close();
        } catch (IOException e) {
            LOG.error("Exception while disconnect", e);
        }
    }

    @Override
    public boolean exists(String remote) throws IOException {
        return exists1(getQuotedFileName(remote));
    }

    /**
     * Takes an already prefixed path; lstat does not follow a symbolic link, so a link counts as
     * existing. NO_SUCH_FILE maps to false, and any other SFTP status is wrapped and rethrown.
     */
    protected boolean exists1(String remoteQuoted) throws IOException {
        try {
            return sftpClient.lstat(remoteQuoted) != null;
        } catch (SFTPException e) {
            if (e.getStatusCode() == Response.StatusCode.NO_SUCH_FILE)
                return false;
            else
                throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public void remove(String remote) throws IOException {
        sftpClient.rm(getQuotedFileName(remote));
    }

    @Override
    public boolean hasRename() {
        return true;
    }

    @Override
    public boolean rename(String from, String to) throws IOException {
        // Returns true once the SFTP rename returns; failures come out as exceptions.
        sftpClient.rename(getQuotedFileName(from), getQuotedFileName(to));
        return true;
    }

    @Override
    public long transferFile(InputStream is, String remote, ProgressListener progressListener) throws IOException {
        final String remoteQuoted = getQuotedFileName(remote);
        // Missing parent directories are created first, e.g. "pre/a/b.txt" gives parent "pre/a",
        // which mkdirs creates when lstat reports it absent.
        final Path parent = Paths.get(remoteQuoted).getParent();
        if (parent != null && !exists1(parent.toString())) {
            sftpClient.mkdirs(parent.toString());
        }
        // WRITE, CREAT and TRUNC make an existing file start again from empty; the try closes the
        // remote handle after copying.
        try (final RemoteFile remoteFile = sftpClient.open(remoteQuoted, EnumSet.of(OpenMode.WRITE, OpenMode.CREAT, OpenMode.TRUNC))) {
            return copyLarge(is, getRemoteFileOutputStream(remoteFile), progressListener);
        }
    }

    /**
     * Plain concatenation with no separator added, e.g. prefix "out/" and "a.txt" give
     * "out/a.txt".
     */
    protected String getQuotedFileName(String s) {
        return this.filenamesPrefix + s;
    }

    protected OutputStream getRemoteFileOutputStream(RemoteFile remoteFile) {
        // Writes from offset 0 and allows up to 16 write requests to be unacknowledged at a time.
        return remoteFile.new RemoteFileOutputStream(0L, 16);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public boolean ping() {
        // Reports only whether the SSH transport is connected; no request goes to the server.
        return sshClient.isConnected();
    }

    /**
     * Gives the same fixed password for every request, including a server's request for a new
     * password; shouldRetry returns false, so a rejected password is not offered again.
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

        @Override
        public char[] provideNewPassword(Resource<?> resource, String prompt) {
            return password.toCharArray();
        }

        @Override
        public boolean shouldRetry(Resource<?> resource) {
            return false;
        }
    }

}
