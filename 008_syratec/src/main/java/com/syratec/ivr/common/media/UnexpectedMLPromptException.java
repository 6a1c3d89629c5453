package com.syratec.ivr.common.media;

/**
 * A multi-language prompt of one kind stands where a prompt of another kind is expected.
 */
public class UnexpectedMLPromptException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Either value may be null; the message then shows null.
     */
    private final MultiLanguagesPromptType expected;
    private final MultiLanguagesPromptType actual;

    public UnexpectedMLPromptException(MultiLanguagesPromptType expected, MultiLanguagesPromptType actual) {
        // For example: "Expected a multi-language prompt of type AUDIO but found MENU_ITEM".
        super("Expected a multi-language prompt of type " + expected + " but found " + actual);
        this.expected = expected;
        this.actual = actual;
    }

    public MultiLanguagesPromptType getExpected() {
        return expected;
    }

    public MultiLanguagesPromptType getActual() {
        return actual;
    }
}
