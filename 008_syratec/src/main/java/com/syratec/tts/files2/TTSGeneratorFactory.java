package com.syratec.tts.files2;

import org.jboss.logging.Logger;

/**
 * Finds the file TTS engine of a speech server. The engine is a native library of the speech
 * server host, which this build does not hold: the generator given is then one that is not loaded,
 * and the servers run with the TTS files feature off (files are made through MRCP channels).
 */
public final class TTSGeneratorFactory {

    private static final Logger log = Logger.getLogger(TTSGeneratorFactory.class);

    private TTSGeneratorFactory() {
    }

    /**
     * Always a generator that is not loaded: generate returns null, and cancel and close do
     * nothing. The address only shows in the log and in toString.
     */
    public static TTSGenerator getTtsGenerator(final String address) {
        log.info("No file TTS engine for speech server " + address);
        return new TTSGenerator() {
            @Override
            public boolean isLoaded() {
                return false;
            }

            @Override
            public byte[] generate(long operationId, String speech) {
                return null;
            }

            @Override
            public void cancel(long operationId) {
            }

            @Override
            public void close() {
            }

            @Override
            public String toString() {
                return "TTSGenerator[" + address + ", not loaded]";
            }
        };
    }
}
