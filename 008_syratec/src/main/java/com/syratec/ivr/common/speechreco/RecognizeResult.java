package com.syratec.ivr.common.speechreco;

import com.syratec.inf.SecureValue;
import com.syratec.ivr.modules.data.RecognitionEvent;
import com.syratec.telecom.ResultCause;

/**
 * What the speech recognizer answered: the recognition result (an NLSML document), the cause the
 * media operation ended with and the recognizer's completion cause, e.g. "001 no-match".
 */
public class RecognizeResult {

    /** Completion codes of the recognizer. */
    static final int SUCCESS = 0;
    /**
     * These match the number a completion cause starts with, e.g. "001 no-match" gives 1.
     */
    static final int NO_MATCH = 1;
    static final int NO_INPUT_TIMEOUT = 2;
    static final int RECOGNITION_TIMEOUT = 3;
    static final int GRAMMAR_LOAD_FAILURE = 4;
    static final int GRAMMAR_COMPILATION_FAILURE = 5;
    static final int RECOGNIZER_ERROR = 6;
    static final int SPEECH_TOO_EARLY = 7;
    static final int TOO_MUCH_SPEECH_TIMEOUT = 8;
    static final int URI_FAILURE = 9;
    static final int LANGUAGE_UNSUPPORTED = 10;

    private final SecureValue result;
    private final ResultCause cause;
    private final String completionCause;

    public RecognizeResult(SecureValue result, ResultCause cause, String completionCause) {
        this.result = result;
        this.cause = cause;
        this.completionCause = completionCause;
    }

    public SecureValue getResult() {
        return result;
    }

    public ResultCause getCause() {
        return cause;
    }

    public String getCompletionCause() {
        return completionCause;
    }

    /**
     * The number the completion cause starts with; -1 when there is none.
     */
    public int getCompletionCode() {
        if (completionCause == null) {
            return -1;
        }
        // Trimming lets a cause with leading spaces still yield its code, e.g. " 002
        // no-input-timeout" gives 2.
        String s = completionCause.trim();
        int end = 0;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        // Leading zeros drop out in parseInt, so "008" gives 8. A cause starting with no digit
        // gives -1, which no code case matches.
        return end == 0 ? -1 : Integer.parseInt(s.substring(0, end));
    }

    /**
     * Whether the recognition could not be done at all: the media operation failed, or the
     * recognizer could not load its grammar, reach a URI or speak the language.
     */
    public boolean isOperationFailed() {
        // A missing cause is not a failure. Any cause other than OK is a failure, even when the
        // recognizer answered.
        if (cause != null && !cause.equals(ResultCause.OK())) {
            return true;
        }
        // Success, the no-input and no-match codes, and an absent code (-1) do not count as
        // failures here.
        switch (getCompletionCode()) {
            case GRAMMAR_LOAD_FAILURE:
            case GRAMMAR_COMPILATION_FAILURE:
            case RECOGNIZER_ERROR:
            case URI_FAILURE:
            case LANGUAGE_UNSUPPORTED:
                return true;
            default:
                return false;
        }
    }

    /**
     * The event the caller's answer counts as when it is not a recognized value: no input when the
     * caller said nothing, no match when what was said matched nothing; null for a result.
     */
    public RecognitionEvent.EventType getEventType() {
        switch (getCompletionCode()) {
            case NO_INPUT_TIMEOUT:
                return RecognitionEvent.EventType.NO_INPUT;
            case NO_MATCH:
            case RECOGNITION_TIMEOUT:
            case SPEECH_TOO_EARLY:
            case TOO_MUCH_SPEECH_TIMEOUT:
                return RecognitionEvent.EventType.NO_MATCH;
            default:
                // With no result and no failure, the answer counts as no match. A failure gives
                // null, so it is handled as a failure rather than as a caller event.
                return result == null && !isOperationFailed() ? RecognitionEvent.EventType.NO_MATCH : null;
        }
    }

    @Override
    public String toString() {
        return "RecognizeResult{cause=" + cause + ", completionCause=" + completionCause + ", result=" + result + "}";
    }
}
