package com.syratec.tts.interfaces;

/**
 * Notifies listeners of generation results.
 */

public interface TtsFileListener {
    /**
     * Is called when a RTP session has been shut down due to an error.
     * @param cause the reason code of RTP problem. See TtsErrorCause for explanation.
     */
    void OnFileError(TtsErrorCause cause);

    /**
     * Notifies a receiver that there was an internal problem to create a sound file.
     */
    void OnFileCanceled();

    /**
     * Is invoked when a sound file created successfully.
     */
    void OnFileCreated();
}
