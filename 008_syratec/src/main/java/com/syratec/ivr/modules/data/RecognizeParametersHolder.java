package com.syratec.ivr.modules.data;

/**
 * Settings of the speech recognizer a module listens with; times are in seconds. A parameter that
 * is not active is left to the recognizer's default.
 */
public interface RecognizeParametersHolder {

    int getNoInputTimeout();

    int getMaxTimeToEnter();

    int getConfidenceTreshold();

    int getSwirecNbestListLength();

    int getCompleteTimeout();

    int getIncompleteTimeout();

    int getSensitivity();

    /**
     * Whether the value of the setting is used and checked; inactive ones are left alone.
     */
    boolean isParameterActive(RecognizeParameters.RecognizeParameter parameter);
}
