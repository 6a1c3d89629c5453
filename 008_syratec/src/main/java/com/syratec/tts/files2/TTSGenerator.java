package com.syratec.tts.files2;

/**
 * Renders speech text to PCM audio for TTS files, by the file TTS engine of a speech server.
 */
public interface TTSGenerator {

    /** Whether an engine is there; without one the TTS files feature is off. */
    boolean isLoaded();

    /**
     * Renders the speech of a file operation.
     *
     * @return the PCM data, or null when nothing could be rendered
     */
    byte[] generate(long operationId, String speech);

    /** Stops the rendering of an operation. */
    void cancel(long operationId);

    /**
     * Ends use of the generator; the one from TTSGeneratorFactory does nothing here.
     */
    void close();
}
