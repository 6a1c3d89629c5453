package com.syratec.ivr.modules;

import com.syratec.inf.SecureValue;
import com.syratec.ivr.common.speechreco.InputParser;

/**
 * Reads the answer of a caller: a recognizer's result when speech recognition is used, else the
 * keys pressed and their meaning.
 */
public final class InputParserFactory {

    private InputParserFactory() {
    }

    public static InputParser create(SecureValue result, boolean useRecognition) throws Exception {
        // Only the recognition path can throw a checked exception; DtmfInputParser.parse declares
        // none.
        return useRecognition ? RecognitionInputParser.parse(result) : DtmfInputParser.parse(result);
    }
}
