/*
 * Runs a file export for one recording as a Runnable task, building a FileExportReProcessor for
 * the domain and exporting through the given FilesExchange. Any exception is logged as a warning
 * with the recording id, so it never leaves run.
 */
package com.syratec.filetransfer.export;

import com.syratec.inf.fileTransfer.interfaces.FilesExchange;

import org.jboss.logging.Logger;

public class EnhancedExport implements Runnable {
    private static final Logger LOG = Logger.getLogger(EnhancedExport.class);

    private final Long domainId;
    private final Long recordingId;
    private FilesExchange filesExchange = null;

    public EnhancedExport(Long domainId, Long recordingId, FilesExchange filesExchange) {
        this.domainId = domainId;
        this.recordingId = recordingId;
        this.filesExchange = filesExchange;
    }

    @Override
    public void run() {
        try {
            new FileExportReProcessor(domainId).export(recordingId, filesExchange);
        } catch (Exception e) {
            LOG.warn("Exception in FileExportReProcessor " + recordingId, e);
        }
    }
}
