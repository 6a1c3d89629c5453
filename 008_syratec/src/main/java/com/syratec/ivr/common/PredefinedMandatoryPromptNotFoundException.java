package com.syratec.ivr.common;

/**
 * One of the prompts every script must have is missing from the script.
 */
public class PredefinedMandatoryPromptNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String promptName;

    public PredefinedMandatoryPromptNotFoundException(String promptName) {
        // The name is kept apart from the message, so callers need not parse the text.
        super("Predefined prompt '" + promptName + "' is not found");
        this.promptName = promptName;
    }

    public String getPromptName() {
        return promptName;
    }
}
