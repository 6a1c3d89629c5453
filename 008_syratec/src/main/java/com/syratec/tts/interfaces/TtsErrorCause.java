package com.syratec.tts.interfaces;

/**
 * Why a TTS file could not be made.
 */
public enum TtsErrorCause {
    /** No speech licence is configured. */
    FILE_ERROR_ZERO_LICENSES,
    /** All licences were in use; a retry may get one. */
    FILE_ERROR_FAILED_ALLOC_LICENSE,
    /** The speech server failed. */
    FILE_ERROR_SERVER_FAILED
}
