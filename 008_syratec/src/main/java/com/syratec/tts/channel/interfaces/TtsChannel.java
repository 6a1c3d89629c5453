package com.syratec.tts.channel.interfaces;

import com.syratec.tts.impl2.TtsMrcpOperation;

/**
 * The TTS channel that exposes only the most TTS functionality independent of the specific technology that the channel
 * implements (mrcpv2, mrcpv1, rtsp)
 */
public interface TtsChannel {

	/**
	 * Gets the TTS channel ID
	 */
	public abstract long getId();

	/**
	 * Opens a TTS channel.
	 * The open operation parameters are taken from Channel's internal TtsCreateOperation object.
	 */
	public abstract void open();

	/**
	 * Close a TTS channel.
	 */
	public abstract void close();

	/**
	 * Executes a TTS operation.
	 */
	public abstract void executeMrcpOperation(TtsMrcpOperation oper);

	/**
	 * Adds a listener for TTS channel events.
	 */
	public abstract void addListener(TtsChannelListener listener);

	/**
	 * Removes a listener for TTS channel events.
	 */
	public abstract void removeListener(TtsChannelListener listener);
}
