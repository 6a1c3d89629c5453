package com.syratec.ivr.common;

/**
 * Validation problem: the input module's grammar needs speech recognition, which is off.
 */
public class InputGrammarRecognitionRequiredException extends ModuleDataException {

    private static final long serialVersionUID = 1L;

    public InputGrammarRecognitionRequiredException(String moduleName) {
        super("Grammar requires speech recognition");
        // Ties the validation problem to the named module.
        setModuleName(moduleName);
    }
}
