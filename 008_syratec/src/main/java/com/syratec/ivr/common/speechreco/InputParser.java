package com.syratec.ivr.common.speechreco;

import com.syratec.inf.SecureValue;

/**
 * What the caller answered, read from a recognition result or from keys pressed.
 */
public interface InputParser {

    enum InputMode {
        SPEECH,
        DTMF,
    }

    /**
     * Tells whether the answer came from speech or from keys pressed.
     */
    InputMode getInputMode();

    /**
     * The confidence of the recognition, in percent.
     */
    int getConfidence();

    /**
     * The value the answer means.
     */
    SecureValue getMeaning();

    /**
     * The words recognized.
     */
    SecureValue getSWI_literal();

    /**
     * The named value the grammar gave back; null when it gave none.
     */
    SecureValue getReturnValue(String name);
}
