package com.syratec.ivr.common;

/**
 * Names shared by a script and the predefined prompts it creates for recognition events.
 */
public abstract class IVRScriptConstants {

    /** Played when the caller says or enters nothing. */
    public static final String NO_INPUT_PROMPT_NAME = "NoInputPrompt";

    /** Played when the caller's input matches no choice. */
    public static final String NO_MATCH_PROMPT_NAME = "NoMatchPrompt";

    /** Asks the caller to confirm a recognized value by voice or keypad. */
    public static final String CONFIRM_PROMPT_NAME = "ConfirmPrompt";

    /** Asks the caller to confirm a value by keypad only, when speech recognition is off. */
    public static final String CONFIRM_WITHOUT_VSR_PROMPT_NAME = "ConfirmPromptWithoutVSR";
}
