package com.syratec.inf.cdr.interfaces;

/**
 * A party of a text interaction (chat, email, social, visual IVR).
 */
public interface TextParticipant extends ChannelParticipant {
}
