/*
 * Gives NAS file access over FTP through Apache Commons Net's FTPClient. The constructor connects,
 * logs in, switches to binary mode and builds an ordered, duplicate-free list of candidate path
 * prefixes. read, size and exists try every prefix and retry once with the passive/active mode
 * flipped. delete, rename, mkdirs, write, listDir and deleteEmptyFolders first fix one ftpPrefix
 * through initFtpPrefix, which looks for fileToCheckOnNas under each prefix. All methods share the
 * one client and its working directory; close sets the client to null, so it must be the last
 * call.
 */
package com.syratec.storage.impl;

import com.syratec.filetransfer.common.FTPInputStream;
import com.syratec.filetransfer.common.FTPOutputStream;
import com.syratec.inf.interfaces.NASFlags;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.storage.interfaces.NasConnection;
import com.syratec.upload.FTPException;
import com.syratec.util.FlagsUtil;
import com.google.common.annotations.VisibleForTesting;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.jboss.logging.Logger;

/**
 * One instance wraps one logged-in FTP session for one NAS record.
 */
public class FtpNasConnection implements NasConnection {
    private static final Logger log = Logger.getLogger(FtpNasConnection.class);
    private final Long nasId;
    private String ftpHost;
    private FTPClient ftpClient;
    /**
     * File name whose presence under a prefix marks that prefix as the right one; null or empty
     * means no probing.
     */
    private String fileToCheckOnNas;
    /**
     * Resolved prefix, null until the constructor or initFtpPrefix sets it; once set it is reused
     * by every prefix-bound method.
     */
    private String ftpPrefix;
    /**
     * Candidate prefixes in trial order, each ending with "/"; never empty, since the configured
     * prefix is always added first.
     */
    private final ArrayList<String> prefixes;
    /**
     * Mode used on the first pass of every retry loop; the second pass uses the opposite mode.
     */
    private boolean ftpPassive;

    public FtpNasConnection(NASValue nasValue, String fileToCheckOnNas, int timeout) throws IOException {
        this(new FTPClient(), nasValue, fileToCheckOnNas, timeout);
    }

    @VisibleForTesting
    FtpNasConnection(FTPClient ftpClient, NASValue nasValue, String fileToCheckOnNas, int timeout) throws IOException {
        this.ftpClient = ftpClient;
        nasId = nasValue.getId();
        ftpHost = nasValue.getFtpDnsname();
        ftpPassive = FlagsUtil.isSet(nasValue.getFlags(), NASFlags.FTP_PASSIVE);
        // Timeouts are set before connect so that they govern the connection attempt itself; zero
        // or negative keeps the client defaults.
        if (timeout > 0) {
            ftpClient.setDefaultTimeout(timeout);
            ftpClient.setConnectTimeout(timeout);
            ftpClient.setDataTimeout(timeout);
        }
        ftpClient.connect(ftpHost);
        // The socket read timeout can only be set on an open socket, so it follows connect.
        if (timeout > 0) {
            ftpClient.setSoTimeout(timeout);
        }
        // A reply code outside 2xx after connecting means the server refused the session.
        if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
            throw new IOException("FTP server " + ftpHost + " refused connection: " + trim(ftpClient.getReplyString()));
        } else {
            if (!ftpClient.login(nasValue.getFtpUsername(), nasValue.getFtpPassword())) {
                String replyString = ftpClient.getReplyString();
                // The reply text is read before disconnect so the error message keeps the server's
                // reason.
                ftpClient.disconnect();
                throw new IOException("Login to " + ftpHost + " fail: " + replyString);
            } else {
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                String prefix;
                // The system property picks the first prefix: the normalized mount point when
                // true, the root "/" when false.
                boolean remotePathIncludesMountPoint = PropUtil.getSystemPropertyBoolean("com.syratec.fileTransfer.bdc.remotePath.includeMountPoint", false);
                if (remotePathIncludesMountPoint) {
                    prefix = normalizePrefix(nasValue.getMountPoint());
                } else {
                    prefix = "/";
                }
                // With no check file there is nothing to probe, so the first prefix is final and
                // initFtpPrefix returns it at once.
                if (fileToCheckOnNas == null || fileToCheckOnNas.isEmpty()) {
                    ftpPrefix = prefix;
                }
                ArrayList<String> prefixList = new ArrayList<>(3);
                prefixList.add(prefix);
                // Example: property false, mount point "/vol1", root path null gives "/" first,
                // then "/vol1/"; "/" is skipped as a duplicate and null also normalizes to "/", so
                // the list is ["/", "/vol1/"].
                for (String candidate: new String[] { nasValue.getMountPoint(), "/", nasValue.getRootPath() }) {
                    final String normalized = normalizePrefix(candidate);
                    if (!prefixList.contains(normalized)) {
                        prefixList.add(normalized);
                    }
                }
                prefixes = prefixList;
                this.fileToCheckOnNas = fileToCheckOnNas;
            }
        }
    }

    /**
     * Makes a prefix safe to join with a relative path: null becomes "/", "/data" becomes
     * "/data/", and "/data/" is returned unchanged.
     */
    static String normalizePrefix(final String prefix) {
        if (prefix == null) {
            return "/";
        }
        if (prefix.endsWith("/")) {
            return prefix;
        } else {
            return prefix + "/";
        }
    }

    static String trim(String s) {
        return s == null? null: s.trim();
    }

    protected long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * A path counts as present when the server's listing for it has at least one entry.
     */
    protected boolean existsInternal(String relativePath) throws IOException {
        FTPFile[] ftpFiles = ftpClient.listFiles(relativePath);
        return (ftpFiles != null) && (ftpFiles.length > 0);
    }

    @Override
    public void close() throws IOException {
        // The null check makes a second close a no-op.
        if (ftpClient != null) {
            ftpClient.disconnect();
            ftpClient = null;
        }
    }

    @Override
    public boolean delete(String relativePath) throws IOException {
        initFtpPrefix();
        // DELE succeeds only on a 2xx reply; any other code gives false rather than an exception.
        return FTPReply.isPositiveCompletion(ftpClient.dele(ftpPrefix + relativePath));
    }

    @Override
    public int deleteEmptyFolders(String relativePath, long threshold) throws IOException {
        log.debug("deleteEmptyFolders(" + relativePath + ", " + threshold + ") entering");
        initFtpPrefix();
        int result = 0;
        boolean passive = ftpPassive;
        for (int retry = 0; retry < 2; retry++) {
            togglePassive(passive);
            FTPFile[] ftpFiles = ftpClient.listDirectories(ftpPrefix + relativePath);
            if ((ftpFiles == null) || (ftpFiles.length == 0)) {
                // An empty or null listing may mean the data connection failed in this mode, so
                // the second pass flips the mode.
                passive = !passive;
                continue;
            }
            for (FTPFile ftpFile : ftpFiles) {
                log.debug("deleteEmptyFolders(" + relativePath + ", " + threshold + ") " + ftpFile.getName());
                // Dot entries, plain files and folders with a timestamp at or after threshold are
                // kept; for example, threshold = now - 86400000 removes only folders idle for more
                // than a day.
                if (ftpFile.getName().charAt(0) != '.' && ftpFile.isDirectory() && ftpFile.getTimestamp().getTimeInMillis() < threshold) {
                    String dirPath = ftpPrefix + relativePath + "/" + ftpFile.getName();
                    String[] files = ftpClient.listNames(dirPath);
                    // RMD is sent only when NLST returns nothing, and a folder is counted only
                    // when the server confirms its removal.
                    if ((files == null || files.length == 0) && FTPReply.isPositiveCompletion(ftpClient.rmd(dirPath))) {
                        result++;
                        log.debug("deleteEmptyFolders() ftp://" + ftpHost + dirPath + " " + ftpFile.getTimestamp().getTimeInMillis());
                    }
                }
            }
            return result;
        }
        return 0;
    }

    @Override
    public boolean exists(String relativePath) {
        if (relativePath == null) {
            return false;
        }
        try {
            // A trailing "/" means a directory test done with CWD over the control connection;
            // that needs no data connection, so the mode is not toggled. CWD does change the
            // session's working directory.
            if (relativePath.endsWith("/")) {
                for (String pref: prefixes) {
                    final String prefix = normalizePrefix(pref);
                    if (ftpClient.changeWorkingDirectory(prefix + relativePath)) {
                        return true;
                    }
                }
            } else {
                // File tests list the path, which opens a data connection, so every prefix is
                // tried in both modes.
                boolean passive = ftpPassive;
                for (int retry = 0; retry < 2; retry++) {
                    togglePassive(passive);
                    for (String prefix : prefixes) {
                        if (existsInternal(prefix + relativePath)) {
                            return true;
                        }
                    }
                    passive = !passive;
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the cached prefix, or finds the first prefix under which fileToCheckOnNas lists as
     * present, trying both modes. If none matches, it falls back to the first prefix and logs a
     * warning. The chosen value is cached either way.
     */
    private String initFtpPrefix() throws IOException {
        if (ftpPrefix != null) {
            return ftpPrefix;
        }
        boolean passive = ftpPassive;
        for (int retry = 0; retry < 2; retry++) {
            togglePassive(passive);
            for (String pref : prefixes) {
                final String prefix = normalizePrefix(pref);
                if (existsInternal(prefix + fileToCheckOnNas)) {
                    ftpPrefix = prefix;
                    return prefix;
                }
            }
            passive = !passive;
        }
        ftpPrefix = prefixes.get(0);
        log.warn(toString() + " can't detect chroot, using specified by system property com.syratec.fileTransfer.bdc.remotePath.includeMountPoint == " + ftpPrefix);
        return prefixes.get(0);
    }

    /**
     * Accessors for subclasses; setting a prefix here makes initFtpPrefix skip probing.
     */
    protected String getFtpPrefix() {
        return ftpPrefix;
    }

    protected void setFtpPrefix(String ftpPrefix) {
        this.ftpPrefix = ftpPrefix;
    }

    @Override
    public boolean mkdirs(String relativePath) throws IOException {
        if (relativePath == null) {
            return false;
        }

        initFtpPrefix();
        String fn = relativePath;
        while (!ftpClient.changeWorkingDirectory(ftpPrefix + fn)) {
            if (log.isDebugEnabled()) {
                log.debug("mkdirs(relativePath=" + relativePath + ") ftp://" + ftpHost + ftpPrefix + " cd " + fn + " returned false");
            }
            int i = fn.lastIndexOf("/");
            // No slash is left, so nothing along the path exists and creation starts from the
            // first segment.
            if (i < 0) {
                fn = "";
                break;
            }
            fn = fn.substring(0, i);
        }
        if (relativePath.equals(fn)) {
            return false;
        }
        int i;
        boolean result = false;
        // The search starts one past the existing part to skip its trailing slash, so each pass
        // adds exactly one more segment.
        while ((i = relativePath.indexOf("/", fn.length() + 1)) > 0) {
            fn = relativePath.substring(0, i);
            boolean newDirCreate = ftpClient.makeDirectory(ftpPrefix + fn);
            if (log.isDebugEnabled()) {
                log.debug("mkdirs(relativePath=" + relativePath + ") ftp://" + ftpHost + ftpPrefix + " mkdir " + fn + " result " + newDirCreate);
            }
            result |= newDirCreate;
        }
        // The last segment has no following slash, so the loop never creates it; it is created
        // here.
        return ftpClient.makeDirectory(ftpPrefix + relativePath) || result;
    }

    @Override
    public boolean ping() {
        try {
            // NOOP checks that the control connection is alive; a non-2xx reply and an IOException
            // both count as down.
            int result = ftpClient.noop();
            if (!FTPReply.isPositiveCompletion(result)) {
                return false;
            }

            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public InputStream read(String relativePath) throws IOException, FileNotFoundException {
        // Reads from the start of the file.
        return read(relativePath, 0L);
    }

    /**
     * Only sets the mode the client will use for its next data connection; nothing is sent at this
     * point.
     */
    private void togglePassive(final boolean passive) {
        if (passive) {
            ftpClient.enterLocalPassiveMode();
        } else {
            ftpClient.enterLocalActiveMode();
        }
    }

    @Override
    public InputStream read(String relativePath, long offset) throws IOException, FileNotFoundException {
        boolean passive = ftpPassive;
        FileNotFoundException firstExc = null;
        // Every prefix is tried in both modes. The mode flips once per pass. Only the first
        // FileNotFoundException is rethrown, and other IOExceptions propagate immediately.
        for (int retry = 0; retry < 2; retry++) {
            togglePassive(passive);
            for (String prefix : prefixes) {
                try {
                    return new FTPInputStream (ftpClient, prefix + relativePath, offset);
                } catch (FileNotFoundException fnfe) {
                    log.debug(toString() + " " + prefix + relativePath + " : " + fnfe.getMessage());
                    if (firstExc == null) {
                        firstExc = fnfe;
                    }
                }
            }
            passive = !passive;
        }
        // prefixes always holds at least one entry, so reaching this line means a
        // FileNotFoundException was caught and firstExc is set.
        throw firstExc;
    }

    @Override
    public boolean rename(String relativeFrom, String relativeTo) throws IOException {
        initFtpPrefix();
        // Both names resolve under the same fixed prefix, so a file can only move inside that
        // tree.
        return ftpClient.rename(ftpPrefix + relativeFrom, ftpPrefix + relativeTo);
    }

    @Override
    public long size(String relativePath) throws IOException {
        boolean passive = ftpPassive;
        for (int retry = 0; retry < 2; retry++) {
            togglePassive(passive);
            for (String prefix : prefixes) {
                long sz = sizeInternal(prefix + relativePath);
                if (sz >= 0) {
                    return sz;
                }
            }
            passive = !passive;
        }
        return -1;
    }

    private long sizeInternal(String relativePath) throws IOException {
        FTPFile[] ftpFiles = ftpClient.listFiles(relativePath);
        // Size comes from the first listing entry; an empty or null listing reads as absent.
        if (ftpFiles == null || ftpFiles.length < 1) {
            return -1;
        }
        return ftpFiles[0].getSize();
    }

    private void mkParentDirs(final String relativePath) throws IOException {
        // For "a/b/f.bin" this creates "a/b"; a path with no slash, or only a leading one, needs
        // no parent.
        int i = relativePath.lastIndexOf("/");
        if (i > 0) {
            mkdirs(relativePath.substring(0, i));
        }
    }

    @Override
    public OutputStream write(String relativePath) throws IOException {
        initFtpPrefix();
        boolean passive = ftpPassive;
        for (int retry = 0; retry < 2; retry++) {
            togglePassive(passive);

            // A null stream means the server refused the STOR, often because the parent folders
            // are missing, so they are created and STOR is tried once more in the same mode.
            OutputStream fos = ftpClient.storeFileStream(ftpPrefix + relativePath);
            if (fos == null) { // may be subdirs missing, try to create them
                mkParentDirs(relativePath);
                fos = ftpClient.storeFileStream(ftpPrefix + relativePath);
            }
            if (fos != null) {
                return new FTPOutputStream(ftpClient, fos);
            }
            passive = !passive;
        }
        // The string concatenation turns a null reply into the text "null" instead of throwing.
        throw new FTPException(("" + ftpClient.getReplyString()).trim());
    }

    @Override
    public String toString() {
        // Shows the first prefix until a prefix has been resolved.
        return "[NAS#" + nasId + "]ftp://" + ftpHost + "(ftpClient=" + ftpClient + ";ftpPassive=" + ftpPassive + ")" + (ftpPrefix == null? prefixes.get(0): ftpPrefix);
    }

    @Override
    public String toUrl() {
        return "ftp://" + ftpHost + (ftpPrefix == null? prefixes.get(0): ftpPrefix);
    }

    @Override
    public String[] listDir(String relativePath) throws IOException {
        initFtpPrefix();
        String fullPath = ftpPrefix + relativePath;
        String[] ret = ftpClient.listNames(fullPath);
        if (ret == null) {
            return new String[0];
        }
        for (int i = 0; i < ret.length; i++) {
            ret[i] = ret[i].replace(fullPath, "");
        }
        return ret;
    }
}
