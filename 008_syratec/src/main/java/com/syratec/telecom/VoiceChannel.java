package com.syratec.telecom;

import com.syratec.telecom.interfaces.DigitOperationListener;
import com.syratec.telecom.interfaces.PlayOperationListener;
import com.syratec.telecom.interfaces.RecordOperationListener;

import java.util.List;

/**
 * A channel that carries voice: it plays files and tones, records and collects digits. The results
 * come back through the listeners.
 */
public interface VoiceChannel extends Channel {

    /** No termination digits: the operation is not ended by a digit. */
    char[] IGNORE_TERM_DIGITS = new char[0];

    void getDigits(DigitOperationListener listener, GetDigitParams params);

    void play(PlayOperationListener listener, PlayParams params);

    /**
     * This raw form takes separate level arguments, while the Tone form below carries only
     * frequencies and a duration.
     */
    int playTone(int freq1, int freq2, int dcb1, int dcb2, int duration);

    int playTone(Tone tone, boolean toInternalSide);

    int startPlayingTone(List<Tone> tones, boolean toInternalSide, long duration);

    int stopPlayingTone();

    /**
     * The record result comes back through the listener, not as a return value.
     */
    void record(RecordOperationListener listener, RecordParams params);
}
