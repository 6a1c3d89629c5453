/*
 * Shared base for file transfer clients bound to one destination. It derives a quoted, normalized
 * filename prefix from the destination, copies streams while counting bytes and reporting
 * progress, and writes temp files with random suffixes into a cached temporary directory. Closing
 * hands the client back to its manager together with the destination id, or just disconnects when
 * there is no manager.
 */
package com.syratec.filetransfer.common;

import com.syratec.inf.interfaces.FTPDestinationValue;
import com.syratec.util.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.apache.commons.io.IOUtils;

abstract class BaseFileTransferClient implements Closeable, FileTransferClient {
    public static final String SEPARATOR = "/";
    protected String filenamesPrefix;
    private final FileTransferManager fileTransferManager;
    private final Long destinationId;
    protected long attemptNo = 0;
    protected String tempDir = null;

    protected BaseFileTransferClient(FileTransferManager fileTransferManager, FTPDestinationValue ftpDestinationValue) {
        this.fileTransferManager = fileTransferManager;
        // A null destination yields a null id and an empty prefix.
        this.destinationId = ftpDestinationValue != null ? ftpDestinationValue.getId() : null;
        filenamesPrefix = ftpDestinationValue == null ? "" : FileTransferUtil.normalizePrefix(FileTransferUtil.quote(ftpDestinationValue.getFilenamesPrefix(), ftpDestinationValue), SEPARATOR);
    }

    @Override
    public long transferFile(InputStream is, String remoteFilePath) throws IOException {
        return transferFile(is, remoteFilePath, null);
    }

    /**
     * Copies in 4096-byte chunks and notifies the listener after each chunk with the current time,
     * then once more in finally, so completion is reported even when a read or write throws;
     * returns the number of bytes copied.
     */
    protected long copyLarge(InputStream input, OutputStream output, ProgressListener progressListener) throws IOException {
        long count = 0;
        int n = 0;
        byte[] buffer = new byte[4096];
        try {
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
                count += n;
                if (progressListener != null) {
                    progressListener.onTransferUpdate(System.currentTimeMillis());
                }
            }
        } finally {
            if (progressListener != null) {
                progressListener.onTransferComplete();
            }
        }
        return count;
    }

    @Override
    public long getAttemptNo() {
        return attemptNo;
    }

    @Override
    public void setAttemptNo(long attemptNo) {
        this.attemptNo = attemptNo;
    }

    @Override
    public Long getDestinationId() {
        return destinationId;
    }

    @Override
    public void close() throws IOException {
        if (fileTransferManager != null) {
            fileTransferManager.close1(this, destinationId);
        } else {
            disconnect();
        }
    }

    @Override
    public void disconnect() {
    }

    /**
     * The directory is resolved once and cached in tempDir, unless one was set beforehand.
     */
    protected String getVccTempDir() {
        String dir = tempDir;
        if (dir == null) {
            dir = FileUtils.getVccTempDir().toString();
            tempDir = dir;
        }
        return dir;
    }

    protected void setVccTempDir(String dir) {
        tempDir = dir;
    }

    protected String generateTempFilename(String filename) {
        // The platform path separator in the name becomes a dash, so the file lands directly in
        // the temp dir; a four-digit random suffix from 0000 to 9998 follows, e.g. on Unix a/b.csv
        // gives <tmp>/a-b.csv.0042.
        return getVccTempDir() + File.separatorChar + filename.replace(File.separatorChar, '-') + '.' + String.format("%04d", new Random().nextInt(9999));
    }

    protected long storeTempFile(InputStream is, File tmpFile) {
        try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
            return IOUtils.copyLarge(is, fos);
        } catch (IOException e) {
            // IO failures while writing are rethrown as FileTransferException with the cause
            // attached.
            throw new FileTransferException("Unable write temporary file during file transfer: " + e.getMessage(), e);
        }
    }
}
