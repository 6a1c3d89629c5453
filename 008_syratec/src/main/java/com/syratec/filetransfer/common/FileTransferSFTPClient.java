/*
 * Uploads files over SFTP through one JSch session and one sftp channel, both opened in the
 * constructor, and remote names become filenamesPrefix plus the given name. A counter shared
 * across the JVM limits how many clients are connected. The constructor takes a slot and keeps it
 * only if the connection succeeds, and disconnect gives it back. Uploads open a put stream,
 * creating parent folders when needed by a strategy chosen from the attempt number. exists uses
 * lstat and, for errors other than no-such-file, may fall back to listing each folder on the path.
 */
package com.syratec.filetransfer.common;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.interfaces.FTPDestinationValue;
import com.syratec.protocol.F9JSchUserInfo;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.logging.Logger;

/**
 * Transfer files to SFTP (SSH File Transfer Protocol, Secure File Transfer Protocol, or Secure FTP) server.
 *
 */
public class FileTransferSFTPClient extends BaseFileTransferClient implements FileTransferClient {

    private static final Logger LOG = Logger.getLogger(FileTransferSFTPClient.class);

    /**
     * Default port number of SFTP servers.
     */
    public static final int SFTP_PORT_DEFAULT = 22;

    public static final String MAX_CHANNELS_PROPERTY = "com.syratec.filetransfer.common.FileTransferSFTPClient.maxChannels";
    public static final int MAX_CHANNELS_DEFAULT = 3000;

    /**
     * The limit is read once from a system property, with 3000 as the fallback, and it is volatile
     * so that a value set through setMaxChannels is seen by other threads.
     */
    private static volatile int maxChannels = Integer.getInteger(MAX_CHANNELS_PROPERTY, MAX_CHANNELS_DEFAULT);

    /**
     * The counter is shared by all instances. It goes up for each client under construction or
     * connected, and down on failed construction or on disconnect.
     */
    private static AtomicInteger poolCount = new AtomicInteger(0);
    private boolean connected = false;
    private final String url;
    private Session session = null;
    private ChannelSftp channelSftp = null;

    /**
     * This flag is true when the destination name ends with ?ls=0. It stops exists from falling
     * back to folder listing and makes uploads use mkdirs instead of mkdirs2.
     */
    private boolean disableLs = false;

    public FileTransferSFTPClient(FileTransferManager fileTransferManager,
                                  JSch jsch,
                                  FTPDestinationValue ftpDestinationValue) throws IOException {
        super(fileTransferManager, ftpDestinationValue);
        int c = poolCount.get();
        // A count already at or above the limit, for example 3000 of 3000, rejects the client
        // before any network work.
        if (c >= maxChannels) {
            throw new IOException("maxChannels limit(" + c + "/" + maxChannels + ")");
        }

        boolean isLogin = false;
        // Counted before anything in the try can fail; the finally block undoes it unless
        // connected was set.
        poolCount.incrementAndGet();
        try {
            disableLs = ftpDestinationValue.getName() != null && ftpDestinationValue.getName().endsWith("?ls=0");

            String host = ftpDestinationValue.getCredentials().getHost();
            // A missing port becomes 0 here and is then replaced by 22 below.
            int port = Optional.ofNullable(ftpDestinationValue.getCredentials().getPort()).orElse(0);
            String login = ftpDestinationValue.getCredentials().getUser();

            if (port <= 0) {
                port = SFTP_PORT_DEFAULT;
            }

            url = "sftp://" + login + "@" + host + (port != SFTP_PORT_DEFAULT ? ":" + port : "") + "/" + filenamesPrefix;

            if (ftpDestinationValue.getCredentials().getUserKeys() != null) {
                for (FTCredentials.Key key : ftpDestinationValue.getCredentials().getUserKeys()) {
                    // Each stored key is added to the shared JSch object as a private key identity
                    // named after its database id, with no public key and no passphrase.
                    jsch.addIdentity("key#" + key.getDbId(), FTUtil.stringToByteArrayU8(key.getTextRepresentation()), null, null);
                }
            }

            // With no manager the timeout is 0, which JSch treats as no timeout for the connects
            // below.
            int timeout = fileTransferManager == null ? 0 : fileTransferManager.getTimeout();

            this.session = jsch.getSession(login, host, port);
            this.session.setUserInfo(new F9JSchUserInfo(ftpDestinationValue.getCredentials()));

            // isLogin is true only while session.connect runs. A JSchException from that call
            // becomes LoginFailedException unless its cause is an unknown host or a refused
            // connection.
            isLogin = true;
            this.session.connect(timeout);
            isLogin = false;

            // The same value then also serves as the socket read timeout for the established
            // session.
            this.session.setTimeout(timeout);

            this.channelSftp = (ChannelSftp) this.session.openChannel("sftp");
            this.channelSftp.connect(timeout);

            this.connected = true;
        } catch (JSchException e) {
            // The channel and session are closed before the exception is translated, so a failed
            // constructor leaves no open connection.
            disconnect1();
            if (e.getCause() != null && e.getCause() instanceof UnknownHostException) {
                throw new IOException(e.getCause().getClass().getSimpleName() + ": " + e.getCause().getMessage(), e);
            }
            if (e.getCause() != null && e.getCause() instanceof ConnectException) {
                throw new IOException(e.getCause().getMessage(), e);
            }
            if (isLogin) {
                throw new LoginFailedException(e.getMessage(), e);
            } else {
                if (e.getMessage() != null) {
                    throw new IOException(e.getMessage(), e);
                }
                throw new IOException(e.toString(), e);
            }
        } finally {
            // Returns the slot taken above whenever construction did not reach connected,
            // including for exceptions other than JSchException.
            if (!this.connected) {
                poolCount.decrementAndGet();
            }
        }
    }

    /**
     * @return total number of established sessions in this JVM
     */
    public static int getPoolCount() {
        return poolCount.get();
    }

    public static int getMaxChannels() {
        return maxChannels;
    }

    /**
     * The new limit affects only later constructors and does not close clients that are already
     * connected.
     */
    public static void setMaxChannels(int max) {
        FileTransferSFTPClient.maxChannels = max;
    }

    /**
     * @return the raw Jsch session object
     */
    public Session getSession() {
        return this.session;
    }

    /**
     * @return the raw Jsch channelSftp object
     */
    public ChannelSftp getChannelSftp() {
        return this.channelSftp;
    }

    /**
     * The only change is prepending filenamesPrefix; no escaping is done.
     */
    private String quote(String remote) {
        return filenamesPrefix + remote;
    }

    /**
     * Sends mkdir for each growing prefix of the path except its last segment, ignoring failures:
     * for example, a/b/f.txt tries a, then a/b. A leading slash keeps the prefixes absolute, such
     * as /a.
     */
    private void mkdirs(String path) {
        StringBuilder pathName = new StringBuilder();
        String[] dir = path.split("/");

        for (int i = 0; i < dir.length - 1; i++) {
            pathName.append(dir[i]);
            if (pathName.length() > 0) {
                try {
                    this.channelSftp.mkdir(pathName.toString());
                } catch (SftpException e) {
                    //ignore
                    LOG.debug("SftpException in mkdirs(), url = " + url +
                            ", pathName=" + pathName.toString() +
                            ", message=" + e.getMessage());
                }
            }
            pathName.append("/");
        }
    }

    /**
     * This is a factory hook, so subclasses can supply their own selector for exists2.
     */
    protected LsEntrySelector2 getLsEntrySelector2(String name) {
        return new LsEntrySelector2(name);
    }

    /**
     * do listing of path by calling ChannelSftp.ls
     */
    protected boolean exists2(String path, String name) throws SftpException {
        LsEntrySelector2 lsEntrySelector2 = getLsEntrySelector2(name);
        // An empty parent path lists the current folder instead.
        this.channelSftp.ls(path.isEmpty() ? "." : path, lsEntrySelector2);
        return lsEntrySelector2.exists2();
    }

    /**
     * Lists each parent folder and sends mkdir only for names not found, so existing folders are
     * not hit by mkdir. Empty and . segments are kept in the path but are never listed or created.
     */
    protected void mkdirs2(String path) {
        StringBuilder pathName = new StringBuilder();
        String[] dir = path.split("/");
        for (int i = 0; i < dir.length - 1; i++) {
            if ("".equals(dir[i]) || ".".equals(dir[i])) {
                pathName.append(dir[i]).append("/"); //./ in path
                continue;
            }
            boolean found = false;
            try {
                // A failed listing counts as not found, so mkdir is still tried for that segment.
                found = exists2(pathName.toString(), dir[i]);
            } catch (SftpException e) {
                //ignore
                LOG.debug("SftpException in mkdirs2(), url = " + url +
                        ", ls " + pathName.toString() +
                        ", message= " + e.getMessage());
            }
            if (!found) {
                try {
                    this.channelSftp.mkdir(pathName.toString() + dir[i]);
                    LOG.debug("mkdir " + pathName.toString() + dir[i]);
                } catch (SftpException e) {
                    //ignore
                    LOG.debug("SftpException in mkdirs2(), url = " + url +
                            ", mkdir " + pathName.toString() + dir[i] +
                            ", message =" + e.getMessage());
                }
            }
            pathName.append(dir[i]).append("/");
        }
    }


    protected OutputStream getOutputStream(String remote) throws IOException {
        String remoteQuoted = quote(remote);

        // the attempt number selects the strategy for creating parent folders
        long method = attemptNo % 3;
        // With remainder 0 the put is tried before touching any folders. Remainder 1 goes straight
        // to mkdirs, and remainder 2 uses the listing-based mkdirs2 unless listing is disabled.
        if (method == 0) {
            try {
                return this.channelSftp.put(remoteQuoted);
            } catch (SftpException e) {
                //ignore
                LOG.debug("SftpException in getOutputStream(), url = " + url +
                        ", remote=" + remote + ", message=" + e.getMessage() + ", going to try mkdirs");
            }
        }

        if (!disableLs && method == 2) {
            // check all folders one-by-one
            mkdirs2(remoteQuoted);
        } else {
            // send mkdir. if folder exist - will get Exception
            mkdirs(remoteQuoted);
        }
        
        try {
            // This second put runs after the parent folders are handled, and its failure is the
            // one reported to the caller.
            return this.channelSftp.put(remoteQuoted);
        } catch (SftpException e) {
            throw new IOException(e.getMessage(), e);
        }
    }


    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public boolean ping() {
        // Only the channel's own connection state is checked; no request is sent to the server.
        return this.channelSftp.isConnected();
    }

    /**
     * Closes the channel before the session and nulls both, so calling it again does nothing. It
     * never changes poolCount.
     */
    private void disconnect1() {
        if (this.channelSftp != null) {
            this.channelSftp.disconnect();
            this.channelSftp = null;
        }

        if (this.session != null) {
            this.session.disconnect();
            this.session = null;
        }
    }

    @Override
    public void disconnect() {
        try {
            disconnect1();
        } finally {
            // The connected flag makes the slot come back exactly once per connected client, even
            // if disconnect is called twice.
            if (this.connected) {
                poolCount.decrementAndGet();
                this.connected = false;
            }
        }
    }

    @Override
    public boolean exists(String remote) throws IOException {

        LOG.debug("exists(" + remote + ") entering");

        String remoteQuoted = quote(remote);

        try {
            return this.channelSftp.lstat(remoteQuoted) != null;
        } catch (SftpException e) {
            // A missing file gives a plain false at once, with no fallback to listing.
            if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                return false;
            }
            if (disableLs) {
                throw new IOException(e.getMessage(), e);
            } else {
                LOG.debug("exists(" + remote + ") lstat exception " + e + ", going to check parent folders");
            }

            // Other lstat errors fall back to walking the path, where each segment must appear in
            // its parent's listing. For example, in/a/f checks in in ., a in in/, and f in in/a/,
            // and the first missing segment gives false.
            try {
                StringBuilder pathName = new StringBuilder();
                String[] dir = remoteQuoted.split("/");
                // Unlike mkdirs2, this loop includes the last segment, which is the file itself.
                for (int i = 0; i < dir.length; i++) {
                    if ("".equals(dir[i]) || ".".equals(dir[i])) {
                        pathName.append(dir[i]).append("/"); //./ in path
                        continue;
                    }

                    if (exists2(pathName.toString(), dir[i])) {
                        pathName.append(dir[i]).append("/");
                    } else {
                        return false;
                    }
                }
                return true;
            } catch (SftpException e1) {
                throw new IOException(e1.getMessage(), e1);
            }
        }
    }

    @Override
    public long transferFile(InputStream is, String remote, ProgressListener progressListener) throws IOException {
        // Closing the put stream at the end of try-with-resources completes the remote write.
        try (OutputStream os = getOutputStream(remote)) {

            return copyLarge(is, os, progressListener);
        }
    }

    @Override
    public void remove(String remote) throws IOException {
        try {
            this.channelSftp.rm(quote(remote));
        } catch (SftpException e) {
            throw new IOException("Failed to remove file: ", e);
        }
    }

    @Override
    public boolean hasRename() {
        return true;
    }

    @Override
    public boolean rename(String from, String to) throws IOException {
        try {
            // Both names get the prefix. Any SftpException is rethrown as IOException, so a call
            // that returns always returns true.
            this.channelSftp.rename(quote(from), quote(to));
            return true;
        } catch (SftpException e) {
            throw new IOException("Failed to rename " + from + " to " + to, e);
        }
    }

}
