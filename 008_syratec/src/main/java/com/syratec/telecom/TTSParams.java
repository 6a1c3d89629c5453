package com.syratec.telecom;

import com.syratec.inf.SecureValue;

/**
 * Speak a text (speech XML) by the TTS server.
 */
public class TTSParams extends MediaParams {

    private static final long serialVersionUID = 1L;

    private final SecureValue speach;

    public TTSParams(SecureValue speach, int maxDigits, char[] termDigits, boolean clearDigitBuffer) {
        super(Type.TTS, maxDigits, termDigits, clearDigitBuffer);
        this.speach = speach;
    }

    public SecureValue getSpeach() {
        return speach;
    }

    /**
     * True when no digit can end the speech: no digit count and no termination digit.
     */
    public boolean isTermCondIgnored() {
        // Both conditions must hold. With maxDigits 1, for example, a digit still ends the speech.
        return getMaxDigits() <= 0 && (getTermDigits() == null || getTermDigits().length == 0);
    }
}
