package com.syratec.rr.util;

import com.syratec.inf.interfaces.NASLocal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CountingOutputStream;

/**
 * A utility class for relocation file operations.
 */
public class RelocationFileUtils {

    private final HomesSupporter homesSupporter;
    /**
     * Per-instance cache with no synchronization. computeIfAbsent stores nothing when getNas
     * returns null, so a missing NAS is looked up again on every call.
     */
    private final Map<Long, NASLocal> nasCache = new HashMap<>();

    /**
     * Creates a new instance of RelocationFileUtils.
     *
     * @param homesSupporter the HomesSupporter instance used to retrieve NAS information
     */
    public RelocationFileUtils(HomesSupporter homesSupporter) {
        this.homesSupporter = homesSupporter;
    }

    /**
     * Copies a file from the source folder to the destination folder.
     *
     * @param fromFolder the source folder path
     * @param fileName the name of the file to copy
     * @param toFolder the destination folder path
     * @throws IOException if an I/O error occurs during the copy operation
     */
    public void copyFileFrom(String fromFolder, String fileName, String toFolder) throws IOException {
        // Paths are joined by plain concatenation, so fileName may include subfolders. They are
        // recreated under toFolder.
        File localNasFile = new File(fromFolder + File.separator + fileName);
        File exportFileCopy = new File(toFolder + File.separator + fileName);
        // Missing destination folders are created first. The source file must exist, or
        // FileInputStream throws.
        Files.createDirectories(exportFileCopy.getParentFile().toPath());
        try (FileInputStream in = new FileInputStream(localNasFile);
             CountingOutputStream out = new CountingOutputStream(new FileOutputStream(exportFileCopy))) {
            IOUtils.copyLarge(in, out);
        }
    }

    /**
     * Retrieves the mount point of a NAS by its ID.
     *
     * @param nasId the ID of the NAS
     * @return the mount point as a String, or null if the NAS is not found
     */
    public String getNasMountPoint(Long nasId) {
        NASLocal nasLocal = nasCache.computeIfAbsent(nasId, homesSupporter::getNas);
        if (nasLocal != null) {
            return nasLocal.getMountPoint();
        }
        return null;
    }

}
