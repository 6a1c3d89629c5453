/*
 * Removes empty folders under one domain's recording directory on a single NAS, passing the
 * threshold to NasConnection.deleteEmptyFolders and summing the counts it returns. process uses
 * the LOCAL interface first, only when the NAS is local, and then always the REMOTE_RW interface.
 * Errors on the local pass are logged inside rmdirs, while errors on the remote pass propagate to
 * process, which logs them and returns the count gathered so far.
 */
package com.syratec.storage.impl;

import com.syratec.inf.interfaces.AudioConstants;
import com.syratec.storage.interfaces.NasConnection;
import com.syratec.storage.interfaces.NasInterface;

import java.io.File;
import java.io.IOException;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public class DeleteEmptyFolders {

    private static final Logger LOG = Logger.getLogger(DeleteEmptyFolders.class);
    private final FileStorageService fileStorageService;
    private final Long nasId;
    private final long threshold;

    public DeleteEmptyFolders(FileStorageService fileStorageService, Long nasId, long threshold) {
        this.fileStorageService = fileStorageService;
        this.nasId = nasId;
        this.threshold = threshold;
    }

    public int process(long domainId) {
        int result = 0;
        //the domain's folder under the recordings path
        String relativePath = AudioConstants.RECORDING_PATH + File.separator + "D" + domainId;
        try {
            if (fileStorageService.isNASLocal(nasId)) {
                result += rmdirs(relativePath);
            }
            result += rmftp(relativePath);
        } catch (Exception e) {
            LOG.error("Exception in process() NAS#" + nasId + " " + relativePath, e);
        }
        return result;
    }

    protected int rmdirs(String relativePath) {
        int result = 0;
        // try-with-resources closes the connection even when deletion fails.
        try (NasConnection conn = fileStorageService.getNasConnection(nasId, NasInterface.LOCAL)) {
            result = conn.deleteEmptyFolders(relativePath, threshold);
        } catch (FinderException | IOException e) {
            LOG.error("Exception in deleteEmptyFolders(" + relativePath + ") nasId=" + nasId, e);
        }
        return result;
    }

    protected int rmftp(String relativePath) throws FinderException, IOException {
        try (NasConnection conn = fileStorageService.getNasConnection(nasId, NasInterface.REMOTE_RW)) {
            return conn.deleteEmptyFolders(relativePath, threshold);
        }
    }
}
