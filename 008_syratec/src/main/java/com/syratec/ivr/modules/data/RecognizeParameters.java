package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.ModuleDataException;

/**
 * The settings of the speech recognizer a module may set, and their limits.
 */
public final class RecognizeParameters {

    /**
     * A setting of the recognizer.
     */
    public enum RecognizeParameter {
        /** Seconds of silence before the caller counts as giving no input; at least 1. */
        NO_INPUT_TIMEOUT,
        /** Seconds the caller may speak or press keys; at least 1. */
        MAX_TIME_TO_ENTER,
        /** The lowest confidence, 0 to 100, at which a result is taken. */
        CONFIDENCE_TRESHOLD,
        /** How many alternative results the recognizer gives; at least 1. */
        NBEST_LIST_LENGTH,
        /** Seconds of silence after a complete answer before it is taken; 0 or more. */
        COMPLETE_TIMEOUT,
        /** Seconds of silence after an incomplete answer before it is taken; 0 or more. */
        INCOMPLETE_TIMEOUT,
        /** How much of the sound around the caller counts as speech, 0 to 100. */
        SENSITIVITY,
    }

    /**
     * Only static checks live here, so there is nothing to create.
     */
    private RecognizeParameters() {
    }

    /**
     * Checks the active settings against their limits; inactive ones are not used and not checked.
     *
     * @throws RecognizeParameterInvalidException for the first setting out of its limits
     */
    public static void validate(RecognizeParametersHolder data) throws ModuleDataException {
        // Checked in this order, so a holder with several bad settings always reports the first
        // one listed here.
        check(data, RecognizeParameter.NO_INPUT_TIMEOUT, data.getNoInputTimeout(), 1, Integer.MAX_VALUE);
        check(data, RecognizeParameter.MAX_TIME_TO_ENTER, data.getMaxTimeToEnter(), 1, Integer.MAX_VALUE);
        check(data, RecognizeParameter.CONFIDENCE_TRESHOLD, data.getConfidenceTreshold(), 0, 100);
        check(data, RecognizeParameter.NBEST_LIST_LENGTH, data.getSwirecNbestListLength(), 1, Integer.MAX_VALUE);
        check(data, RecognizeParameter.COMPLETE_TIMEOUT, data.getCompleteTimeout(), 0, Integer.MAX_VALUE);
        check(data, RecognizeParameter.INCOMPLETE_TIMEOUT, data.getIncompleteTimeout(), 0, Integer.MAX_VALUE);
        check(data, RecognizeParameter.SENSITIVITY, data.getSensitivity(), 0, 100);
    }

    /**
     * The limits are inclusive, and a maximum of Integer.MAX_VALUE means no upper limit. A setting
     * that is not active is never checked, so it may hold any value. For example, a sensitivity of
     * 150 passes while inactive and fails once active.
     */
    private static void check(RecognizeParametersHolder data, RecognizeParameter parameter, int value, int min,
            int max) throws RecognizeParameterInvalidException {
        if (data.isParameterActive(parameter) && (value < min || value > max)) {
            throw new RecognizeParameterInvalidException(parameter, value);
        }
    }

    /**
     * A setting of the recognizer is out of its limits.
     */
    public static class RecognizeParameterInvalidException extends ModuleDataException {

        private static final long serialVersionUID = 1L;

        private final RecognizeParameter parameter;

        /**
         * The value only goes into the message; only the setting is kept for callers.
         */
        public RecognizeParameterInvalidException(RecognizeParameter parameter, int value) {
            super("Recognition parameter " + parameter + " has an invalid value " + value);
            this.parameter = parameter;
        }

        public RecognizeParameter getParameter() {
            return parameter;
        }
    }
}
