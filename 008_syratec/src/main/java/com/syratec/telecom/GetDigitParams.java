package com.syratec.telecom;

/**
 * Collect digits: until the most digits, a termination digit, the silence limit or the time limit
 * (ms; -1 for none). With waitDigits the collected digits stay in the channel's digit buffer.
 */
public class GetDigitParams extends MediaParams {

    private static final long serialVersionUID = 1L;

    private final int maxSilence;
    private final int maxTime;
    private final boolean waitDigits;
    /**
     * Not final and not in the constructors; set after construction.
     */
    private boolean secure;

    public GetDigitParams() {
        // Every limit -1 and the termination digits VoiceChannel.IGNORE_TERM_DIGITS; buffered
        // digits are kept.
        this(-1, -1, -1, VoiceChannel.IGNORE_TERM_DIGITS, false);
    }

    public GetDigitParams(int maxDigits, int maxSilence, int maxTime, char[] termDigits, boolean clearDigitBuffer) {
        // The collected digits are not left waiting in the buffer.
        this(maxDigits, maxSilence, maxTime, termDigits, clearDigitBuffer, false);
    }

    public GetDigitParams(int maxDigits, int maxSilence, int maxTime, char[] termDigits, boolean clearDigitBuffer,
            boolean waitDigits) {
        super(Type.GET_DIGITS, maxDigits, termDigits, clearDigitBuffer);
        this.maxSilence = maxSilence;
        this.maxTime = maxTime;
        this.waitDigits = waitDigits;
    }

    public int getMaxSilence() {
        return maxSilence;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public boolean isWaitDigits() {
        return waitDigits;
    }

    /** Whether the digits are secret (card numbers): they are then kept masked. */
    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    @Override
    public String toString() {
        return super.toString() + " maxSilence=" + maxSilence + " maxTime=" + maxTime + (waitDigits ? " wait" : "")
                + (secure ? " secure" : "");
    }
}
