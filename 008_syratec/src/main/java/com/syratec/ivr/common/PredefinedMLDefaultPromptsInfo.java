package com.syratec.ivr.common;

import com.syratec.ivr.common.media.MultiLanguagesPrompt;
import com.syratec.ivr.common.media.MultiLanguagesPromptItem;
import com.syratec.ivr.common.media.TTSPrompt;
import com.syratec.ivr.modules.data.ConfirmDialogData;
import com.syratec.tts.elements.Utils;

import java.util.Collection;

import javax.xml.bind.JAXBException;

/**
 * The multi-language prompts every script has from its creation: what is said when the caller
 * gives no input or input that matches nothing, and the question that asks the caller to confirm
 * a value (by voice or keypad, or by keypad only). They are persistent: a script author cannot
 * delete them.
 */
public final class PredefinedMLDefaultPromptsInfo {

    /**
     * Each default prompt has an item only in this language, and this language is also its
     * default.
     */
    private static final String DEFAULT_LANGUAGE = "en-US";

    private static final String NO_INPUT_TEXT = "Sorry, I did not hear you.";
    private static final String NO_MATCH_TEXT = "Sorry, I did not understand you.";

    private PredefinedMLDefaultPromptsInfo() {
    }

    public static MultiLanguagesPrompt createNoInputPrompt() {
        return createPrompt(IVRScriptConstants.NO_INPUT_PROMPT_NAME, NO_INPUT_TEXT);
    }

    public static MultiLanguagesPrompt createNoMatchPrompt() {
        return createPrompt(IVRScriptConstants.NO_MATCH_PROMPT_NAME, NO_MATCH_TEXT);
    }

    public static MultiLanguagesPrompt createConfirmWithRecognitionPrompt() {
        return createPrompt(IVRScriptConstants.CONFIRM_PROMPT_NAME,
                confirmationText(ConfirmDialogData.DEF_confirmationMsg2));
    }

    public static MultiLanguagesPrompt createConfirmWithoutRecognitionPrompt() {
        return createPrompt(IVRScriptConstants.CONFIRM_WITHOUT_VSR_PROMPT_NAME,
                confirmationText(ConfirmDialogData.DEF_confirmationMsg3));
    }

    /**
     * An item that plays the prompt of the given name.
     *
     * @throws PredefinedMandatoryPromptNotFoundException when none of the prompts has that name
     */
    public static MultiLanguagesPromptItem getPromptByName(Collection<MultiLanguagesPrompt> prompts, String name)
            throws PredefinedMandatoryPromptNotFoundException {
        if (prompts != null) {
            for (MultiLanguagesPrompt prompt : prompts) {
                // The name must not be null. A prompt with a null name never matches.
                if (name.equals(prompt.getName())) {
                    // The first prompt with a matching name wins. The item refers to the prompt by
                    // its id, not to the prompt object.
                    return new MultiLanguagesPromptItem(prompt.getPromptId());
                }
            }
        }
        // A null collection and an empty one both end here.
        throw new PredefinedMandatoryPromptNotFoundException(name);
    }

    private static String confirmationText(String question) {
        // the question is written to follow the value; it starts with ". "
        String text = question.startsWith(". ") ? question.substring(2) : question;
        // Example: ". Press 1 to confirm" becomes "Press 1 to confirm."
        return text + ".";
    }

    private static MultiLanguagesPrompt createPrompt(String name, String text) {
        MultiLanguagesPrompt prompt = new MultiLanguagesPrompt(name, true);
        prompt.setDefaultLanguage(DEFAULT_LANGUAGE);
        try {
            prompt.addPromptItem(DEFAULT_LANGUAGE, new TTSPrompt(Utils.textToXml(text)));
        } catch (JAXBException e) {
            // The texts are constants, so a failure here is not the caller's error; it is rethrown
            // unchecked.
            throw new IllegalStateException("Cannot build the default prompt " + name, e);
        }
        return prompt;
    }
}
