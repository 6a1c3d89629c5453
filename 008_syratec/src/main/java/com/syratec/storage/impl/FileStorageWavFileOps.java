/*
 * Removes DTMF audio from a WAV file stored on a NAS. The file is copied to a local temporary
 * file, WavFileOps.cutDTMF processes that copy, and only when it reports RECOVERABLE is the copy
 * uploaded back over the original path. Each transfer opens its own read-write connection from
 * FileStorageService. The temporary file is deleted after both success and failure.
 */
package com.syratec.storage.impl;

import com.syratec.storage.interfaces.NasConnection;
import com.syratec.storage.interfaces.NasInterface;
import com.syratec.util.FileUtils;
import com.syratec.util.WavFileOps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.Random;

import javax.ejb.FinderException;

import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;

public class FileStorageWavFileOps {
    private static final Logger LOG = Logger.getLogger(FileStorageWavFileOps.class);
    private final FileStorageService fileStorageService;

    public FileStorageWavFileOps(FileStorageService fileStorageService) {
        this.fileStorageService = fileStorageService;
    }

    protected WavFileOps.WavChunksQuality wavFileOpsCutDTMF(File file) throws FileNotFoundException {
        return WavFileOps.cutDTMF(file);
    }

    /**
     * Path separators become '-' so the file sits directly in the temp directory, e.g. "a/b.wav"
     * becomes "a-b.wav.0042" on a system whose separator is '/'.
     */
    protected File getTmpFile(String relativePath) {
        return new File(
                FileUtils.getVccTempDir().toString() + File.separatorChar +
                        relativePath.replace(File.separatorChar, '-') +
                        "." + String.format("%04d", new Random().nextInt(9999))
        );
    }

    protected FileOutputStream getFileOutputStream(File file) throws FileNotFoundException {
        return new FileOutputStream(file);
    }

    protected InputStream getInputStream(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    private boolean cutDTMF1(long domainId, long nasId, String relativePath, File tmpFile) throws IOException, FinderException {
        // Resources close in reverse order, so the local copy is complete and the first connection
        // is closed before the WAV is processed.
        try (NasConnection conn = fileStorageService.getNasConnection(nasId, NasInterface.REMOTE_RW);
             InputStream is = conn.read(relativePath);
             FileOutputStream os = getFileOutputStream(tmpFile)) {
            IOUtils.copyLarge(is, os);
        }

        // Any other quality leaves the NAS file untouched and returns false.
        if (wavFileOpsCutDTMF(tmpFile) == WavFileOps.WavChunksQuality.RECOVERABLE) {
            try (
                    NasConnection conn = fileStorageService.getNasConnection(nasId, NasInterface.REMOTE_RW);
                    InputStream is = getInputStream(tmpFile);
                    OutputStream os = conn.write(relativePath)
            ) {
                IOUtils.copyLarge(is, os);
                return true;
            }
        } else {
            return false;
        }
    }

    public boolean cutDTMF(long domainId, long nasId, String relativePath) throws RemoteException {
        boolean result = false;
        String prefix = String.format("cutDTMF(domainId=%d, nasId=%d, relativePath=%s)", domainId, nasId, relativePath);
        File tmpFile = getTmpFile(relativePath);
        try {
            result = cutDTMF1(domainId, nasId, relativePath, tmpFile);
        } catch (IOException | FinderException | RuntimeException e) {
            // The temp file is deleted inside the log call, which reports whether deletion worked;
            // the RemoteException carries only the message, not the cause.
            LOG.warn("Exception in " + prefix + " tmp removed " + tmpFile.delete(), e);
            throw new RemoteException(e.getMessage());
        }
        LOG.debug(prefix + " tmp removed " + tmpFile.delete() + " return " + result);
        return result;
    }

}
