package com.syratec.telecom;

/**
 * An RTP channel of the media server pool (conference mixing, players, recorders).
 */
public interface MediaChannel extends RtpChannel {
}
