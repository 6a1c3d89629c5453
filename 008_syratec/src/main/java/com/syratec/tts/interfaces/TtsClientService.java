package com.syratec.tts.interfaces;

/**
 * Provides access to TTS service.
 * This interface extends {@link TtsProvider} interface.
 * Use please TtsClientService for client purposes.
 */
public interface TtsClientService extends TtsProvider {
}
