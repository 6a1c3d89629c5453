package com.syratec.tts.channel.interfaces;

import com.syratec.tts.impl2.TtsMrcpOperation;
import com.syratec.tts.impl2.TtsOperation;
import com.syratec.tts.impl2.TtsServerEvent;

/**
 * The interface for the listener that receives notifications about TTS channel's events
 * 
 */
public interface TtsChannelListener {

	/**
	 * Notification about <code>TtsChannel</code> open operation completion
	 */
	public abstract void channelOpenCompleted(long channel_id, TtsOperation tts_oper, TtsChannelOpenResult open_result);

	/**
	 * Notification about <code>TtsChannel</code> close operation completion
	 */
	public abstract void channelClosed(long channel_id, TtsOperation tts_oper);

	/**
	 * Notification about <code>TtsChannel</code> TTS operation completion
	 */
	public abstract void channelOperationComplete(long channel_id, TtsMrcpOperation tts_oper);

	/**
	 * Notification about TTS operation start with <code>TtsChannel</code>
	 */
	public abstract void channelOperationStarted(long channel_id, TtsOperation tts_oper);

	/**
	 * Notification about an event received by the TTS channel.
	 * 
	 * @param channel_id
	 *            The TTS channel ID
	 * @param event
	 *            The event that was received by the TTS channel
	 */
	public abstract void channelEventReceived(long channel_id, TtsServerEvent event);

}
