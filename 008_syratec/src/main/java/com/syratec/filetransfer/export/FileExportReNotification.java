/*
 * Callbacks a FileExportReProcessor makes to its registered listener while a run proceeds;
 * ReExportContainer implements them to update the stored run and notify the domain's host.
 */
package com.syratec.filetransfer.export;

import com.syratec.cc.interfaces.FileExportQueueValue;
import com.syratec.cc.interfaces.RecordingValue;

import java.util.List;

public interface FileExportReNotification {

    void beforeRun(FileExportReProcessor reProcessor);

    void interrupted(FileExportReProcessor reProcessor);

    /**
     * The implementation returns the count reported by onFileReExport, or 0 when exporting fails.
     */
    int onCdrSession(FileExportReProcessor reProcessor, long id, String uuid, List<FileExportQueueValue> exports,
                     List<RecordingValue> recordings);

    void processed(FileExportReProcessor reProcessor, long fromTs, long toTs, long numProcessed);

    void completed(FileExportReProcessor reProcessor);

    void error(FileExportReProcessor reProcessor, Exception e);

    void afterRun(FileExportReProcessor reProcessor);
}
