/*
 * Handles the three outcomes of building one speech file for an admin session. Each outcome
 * publishes an AdminMessage with the file id and a FAILED, CANCELED or COMPLETED result. On error
 * or cancel both block-file handles are closed and the local file is deleted at once. On success
 * only the writer is closed, and the reader is kept in session.speeches under fileId, so the file
 * must outlive this call.
 */
package com.syratec.cc.spi;

import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.TaskResult;
import com.syratec.inf.media.RemoteBlockFileImpl;
import com.syratec.inf.notification.messages.AdminMessage;
import com.syratec.tts.interfaces.TtsErrorCause;
import com.syratec.tts.interfaces.TtsFileListener;

import java.io.File;

class SpeechFileListener implements TtsFileListener {

    final CCAdminSessionImpl session;
    final long fileId;
    final RemoteBlockFile localBlockFileForReading;
    final RemoteBlockFile localBlockFileForWriting;
    final File localFile;

    SpeechFileListener(
            CCAdminSessionImpl session,
            long fileId,
            RemoteBlockFile localBlockFileForReading,
            RemoteBlockFile localBlockFileForWriting,
            File localFile) {

        this.session = session;
        this.fileId = fileId;
        this.localBlockFileForReading = localBlockFileForReading;
        this.localBlockFileForWriting = localBlockFileForWriting;
        this.localFile = localFile;
    }

    @Override
    public void OnFileError(TtsErrorCause cause) {
        if (session.log.isDebugEnabled()) {
            session.log.debug("Speech file [" + fileId + "] creation failed, cause=" + cause);
        }
        // Both handles are closed here since no reader is kept after a failure; close errors are
        // ignored so the message is still published.
        RemoteBlockFileImpl.closeIgnoreErrors(localBlockFileForReading);
        RemoteBlockFileImpl.closeIgnoreErrors(localBlockFileForWriting);
        // Only the failure message carries the cause, letting listeners tell why creation stopped.
        session.ccs.getPublishingService().publishMessage(
                new AdminMessage(
                5,
                TaskResult.FAILED,
                fileId,
                cause));
        // The return value of delete is ignored, so a file that cannot be removed stays on disk
        // without any report.
        localFile.delete();
    }

    @Override
    public void OnFileCanceled() {
        if (session.log.isDebugEnabled()) {
            session.log.debug("Speech file [" + fileId + "] creation canceled");
        }
        RemoteBlockFileImpl.closeIgnoreErrors(localBlockFileForReading);
        RemoteBlockFileImpl.closeIgnoreErrors(localBlockFileForWriting);
        session.ccs.getPublishingService().publishMessage(
                new AdminMessage(
                5,
                TaskResult.CANCELED,
                fileId));
        localFile.delete();
    }

    @Override
    public void OnFileCreated() {
        if (session.log.isDebugEnabled()) {
            session.log.debug("Speech file [" + fileId + "] created successfully");
        }
        // The reading handle stays open because it is stored in the session below for later reads.
        RemoteBlockFileImpl.closeIgnoreErrors(localBlockFileForWriting);
        // An existing entry for the same fileId is replaced by this reader.
        session.speeches.put(fileId, localBlockFileForReading);
        session.ccs.getPublishingService().publishMessage(
                new AdminMessage(
                5,
                TaskResult.COMPLETED,
                fileId));
        // The file is not deleted now because the stored reader still uses it; it is removed only
        // when the JVM exits.
        localFile.deleteOnExit();
    }
}
