/*
 * Outcomes reported to listeners when opening a TTS channel finishes.
 */
package com.syratec.tts.channel.interfaces;

public enum TtsChannelOpenResult {
	SUCCESS, FAILURE, EXPIRED, TEMPORARY_UNAVAILABLE, CANCELLED
}
