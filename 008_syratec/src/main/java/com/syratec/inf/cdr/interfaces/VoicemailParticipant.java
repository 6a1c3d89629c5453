package com.syratec.inf.cdr.interfaces;

/**
 * A voicemail box a message is left in.
 */
public interface VoicemailParticipant extends CDRParticipant {

	/**
	 * Same signature as in ChannelParticipant, so one method serves a type that is both.
	 */
	void disconnected(long ts, boolean farEndDisconnected) throws IllegalStateException;

	/** The message ends when the caller hangs up. */
	default void disconnected(long ts) {
		disconnected(ts, true);
	}
}
