/*
 * Gives file access on a NAS over SFTP by wrapping one JSch session and one SFTP channel, both
 * opened in the constructor and shared by every method. Each relative path is appended to the
 * normalized mount point, and JSch failures are rethrown as IOException, except in exists and
 * ping, which report false. close disconnects the channel and then the session. ping turns false
 * once the idle deadline fixed at construction has passed.
 */
package com.syratec.storage.impl;

import com.syratec.storage.interfaces.NasConnection;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.jboss.logging.Logger;

public class SftpNasConnection implements NasConnection
{
    private static final Logger LOG = Logger.getLogger(SftpNasConnection.class);

    /**
     * Every connection uses this port; neither the session nor url takes a port from the NAS
     * settings.
     */
    public static final int SFTP_PORT_DEFAULT = 22;
    /**
     * Stripped from configured host names by normalizeHost and written again at the start of url.
     */
    public static final String SCHEMA = "sftp://";
    public static final String SEPARATOR = "/";

    /**
     * Always ends with a separator (see normalizePrefix), so remote paths are built by plain
     * concatenation: mount point "/data/" and relative path "a/x.wav" give "/data/a/x.wav".
     */
    private final String mountPoint;
    private final String fileToCheckOnNas;

    /**
     * Set only in the constructor, so ping fails idleTimeout ms after construction whatever the
     * activity; with 60000 it fails one minute after connecting.
     */
    private long timeoutTs = 0;
    private Session session = null;
    private ChannelSftp channelSftp = null;

    /**
     * Holds scheme, user, host, port and mount point but no password, so it can go into log lines.
     */
    private final String url;

    public SftpNasConnection(NASValue nasValue, String fileToCheckOnNas, long idleTimeout) throws IOException
    {
        this(new JSch(), nasValue, fileToCheckOnNas, idleTimeout);
    }

    /**
     * Lets a caller supply the JSch instance; the public constructor passes a new one.
     */
    protected SftpNasConnection(JSch jsch, NASValue nasValue, String fileToCheckOnNas, long idleTimeout) throws IOException
    {
        try {
            this.mountPoint = normalizePrefix(nasValue.getMountPoint());
            this.fileToCheckOnNas = fileToCheckOnNas;
            this.timeoutTs = System.currentTimeMillis() + idleTimeout;
            this.session = jsch.getSession(nasValue.getFtpUsername(), normalizeHost(nasValue.getFtpDnsname()), SFTP_PORT_DEFAULT);
            this.session.setPassword(nasValue.getFtpPassword());
            final Properties properties = new Properties();
            properties.setProperty("StrictHostKeyChecking", "no");
            this.session.setConfig(properties);
            // The session must be connected before a channel can be opened on it, and the channel
            // must be connected before any SFTP command.
            this.session.connect();
            this.channelSftp = (ChannelSftp) this.session.openChannel("sftp");
            this.channelSftp.connect();
            this.url = new StringBuilder()
                    .append(SCHEMA)
                    .append(nasValue.getFtpUsername())
                    .append("@")
                    .append(normalizeHost(nasValue.getFtpDnsname()))
                    .append(":")
                    .append(SFTP_PORT_DEFAULT)
                    .append(mountPoint).toString();
        } catch (JSchException e) {
            // Converts JSch failures so callers deal only with IOException.
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * null or "" gives "/", "/data" gives "/data/", and "/data/" is returned unchanged.
     */
    static String normalizePrefix(String path)
    {
        if (path == null) {
            return SEPARATOR;
        }
        if (path.endsWith(SEPARATOR)) {
            return path;
        }
        return path + SEPARATOR;
    }

    public static String normalizeHost(String hostname)
    {
        if (hostname != null && hostname.startsWith(SCHEMA)) {
            hostname = hostname.substring(SCHEMA.length());
        }
        return hostname;
    }

    /**
     * Disconnects the channel before the session that carries it, and nulls both so a second call
     * does nothing.
     */
    public void cleanup() throws IOException
    {
        if (channelSftp != null) {
            channelSftp.disconnect();
            channelSftp = null;
        }
        if (session != null) {
            session.disconnect();
            session = null;
        }
    }

    @Override
    public void close() throws IOException
    {
        cleanup();
    }

    /**
     * Returns true or throws; a failed removal never yields false.
     */
    @Override
    public boolean delete(String relativePath) throws IOException
    {
        try {
            channelSftp.rm(mountPoint  + relativePath);
            return true;
        } catch (SftpException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * This method should be called when relativePath exists and is a folder
     * @param relativePath
     * @return true when folder is empty, otherwise false
     * @throws SftpException
     */
    private boolean isEmpty(String relativePath) throws SftpException
    {
        // The listing can include "." and ".."; they are skipped so that a folder holding only
        // them counts as empty.
        for (Object o : channelSftp.ls(mountPoint + relativePath)) {
            if (o instanceof ChannelSftp.LsEntry) {
                String filename = ((ChannelSftp.LsEntry) o).getFilename();
                if (! ".".equals(filename) && ! "..".equals(filename)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Looks only at direct children of relativePath and does not recurse, so a parent is removed
     * only on a later call, after its emptied children are gone.
     */
    @Override
    public int deleteEmptyFolders(String relativePath, long threshold) throws IOException
    {
        int result = 0;
        try {
            for (Object o : channelSftp.ls(mountPoint + relativePath) ) {
                if (o instanceof ChannelSftp.LsEntry) {
                    ChannelSftp.LsEntry lsEntry = (ChannelSftp.LsEntry) o;
                    // Names starting with '.' are skipped, including "." and "..". mtime is in
                    // seconds, so it is scaled to ms before comparing: mtime 1700000000 becomes
                    // 1700000000000. isEmpty comes last, so the extra listing runs only for old
                    // directories.
                    if (lsEntry.getFilename().charAt(0) != '.'  &&
                            lsEntry.getAttrs().isDir() &&
                            1000L * lsEntry.getAttrs().getMTime() < threshold &&
                            isEmpty(relativePath + "/" + lsEntry.getFilename())) {
                        LOG.debug("deleteEmptyFolders() rm empty dir " + lsEntry.getFilename() + " mtime " + lsEntry.getAttrs().getMTime());
                        channelSftp.rmdir(mountPoint + relativePath + "/" + lsEntry.getFilename());
                        ++result;
                    }
                }
            }
            // If an SftpException occurs partway, the folders already removed stay removed and the
            // count is lost.
            return result;
        } catch (SftpException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * lstat does not follow symlinks, so a link counts as existing even when its target is gone.
     * Errors other than not-found are logged, and every error returns false.
     */
    @Override
    public boolean exists(String relativePath)
    {
        try {
            return channelSftp.lstat(mountPoint + relativePath) != null;
        } catch (SftpException e) {
            if (e.id  != 2) {// file not found
                LOG.debug("SftpException in exists(), url = " + url + ", relativePath=" + relativePath + ", message=" + e.getMessage());
            }
            return false;
        }
    }

    /**
     * Creates each prefix of relativePath in turn: "a/b" tries mount+"a" and then mount+"a/b". A
     * failing mkdir, such as one on an existing folder, is logged and skipped, so the result is
     * true only if at least one mkdir succeeded.
     */
    @Override
    public boolean mkdirs(String relativePath) throws IOException
    {
        StringBuilder pathName = new StringBuilder(mountPoint);
        String[] dir = relativePath.split(SEPARATOR);
        boolean created = false;
        for (int i = 0; i < dir.length; i++) {
            pathName.append(dir[i]);
            try {
                channelSftp.mkdir(pathName.toString());
                created = true;
            } catch (SftpException e) {
                LOG.debug("SftpException in mkdirs(), url = " + url + ", pathName=" + pathName.toString() + ", message=" + e.getMessage());
            }
            pathName.append(SEPARATOR);
        }
        return created;
    }

    /**
     * The deadline is checked first; then the probe file is tested if one is set; otherwise pwd
     * serves as a round trip to the server.
     */
    @Override
    public boolean ping()
    {
        if (System.currentTimeMillis() >= timeoutTs) {
            return false;
        }
        if (fileToCheckOnNas != null && ! fileToCheckOnNas.isEmpty()) {
            return exists(fileToCheckOnNas);
        }
        try {
            channelSftp.pwd();
            return true;
        } catch (SftpException e) {
            LOG.debug("SftpException in ping(), url = " + url);
            return false;
        }
    }

    @Override
    public InputStream read(String relativePath) throws IOException, FileNotFoundException
    {
        try {
            return channelSftp.get(mountPoint + relativePath);
        } catch (SftpException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * The JSch call passes no progress monitor and starts the stream offset bytes into the file.
     */
    @Override
    public InputStream read(String relativePath, long offset) throws IOException, FileNotFoundException
    {
        try {
            return channelSftp.get(mountPoint + relativePath, null, offset);
        } catch (SftpException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public boolean rename(String relativeFrom, String relativeTo) throws IOException
    {
        try {
            channelSftp.rename(mountPoint + relativeFrom, mountPoint + relativeTo);
            return true;
        } catch (SftpException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * A missing file gives -1 both when lstat returns null and when the error id is 2; any other
     * error is thrown.
     */
    @Override
    public long size(String relativePath) throws IOException
    {
        try {
            SftpATTRS attr = channelSftp.lstat(mountPoint + relativePath);
            if (attr == null) {
                return -1;
            }
            return attr.getSize();
        } catch (SftpException e) {
            if (e.id == 2) { // file not found
                return -1;
            }
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * On the first failure, parent folders are created and put is tried exactly once more, and the
     * second failure is the one thrown.
     */
    @Override
    public OutputStream write(String relativePath) throws IOException
    {
        try {
            return channelSftp.put(mountPoint + relativePath);
        } catch (SftpException e) {
            LOG.debug("SftpException in write(" + relativePath + ") " + e.getMessage() + ", going to try mkdirs");
            // most likely folder does not exist should try creating it
            int lastSeparator = relativePath.lastIndexOf(SEPARATOR);
            // Skips mkdirs when there is no separator (-1) or only a leading one (0); "a/b/x.wav"
            // calls mkdirs("a/b").
            if (lastSeparator > 0) {
                mkdirs(relativePath.substring(0, lastSeparator));
            }
            try {
                return channelSftp.put(mountPoint + relativePath);
            } catch (SftpException e1) {
                throw new IOException(e1.getMessage(), e1);
            }
        }
    }

    @Override
    public String toUrl() {
        return url;
    }

    /**
     * Collects names through a selector callback rather than the returned list, skipping "." and
     * "..".
     */
    @Override
    public String[] listDir(String relativePath) throws IOException
    {
        ArrayList<String> result = new ArrayList<>();
        try {
            channelSftp.ls(mountPoint + relativePath,
                    (entry) -> {
                        String fn = entry.getFilename();
                        if (! ".".equals(fn) && ! "..".equals(fn)) {
                            result.add(fn);
                        }
                        // Returning 0 tells JSch to continue listing.
                        return 0;
                    });
        } catch (SftpException e) {
            throw new IOException(e.getMessage(), e);
        }
        return result.toArray(new String[0]);
    }
}
