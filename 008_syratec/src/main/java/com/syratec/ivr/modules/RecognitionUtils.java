package com.syratec.ivr.modules;

import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.modules.data.ModuleData;
import com.syratec.ivr.modules.data.RecognitionEvent;
import com.syratec.ivr.modules.data.RecognitionPrompt;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Checks of the prompts and events of modules that listen to the caller.
 */
public final class RecognitionUtils {

    /**
     * Holds only static checks and is never instantiated.
     */
    private RecognitionUtils() {
    }

    /**
     * Each prompt applies from its own attempt (1 or later) and reads only variables of the
     * script.
     */
    public static void validatePrompts(List<RecognitionPrompt> prompts, IVRScript owner) throws ModuleDataException {
        // Attempt numbers already seen; add returns false for a repeat.
        Set<Integer> counts = new HashSet<Integer>();
        for (RecognitionPrompt prompt : prompts) {
            // Prompts at attempts 1 and 3 pass; a prompt at 0, or a second one at 1, throws. The
            // count is checked before the prompt's variables.
            if (prompt.getCount() < 1 || !counts.add(prompt.getCount())) {
                throw new InvalidPromptCountException(prompt.getCount());
            }
            ModuleData.checkPromptVariables(owner, prompt.getCompoundPrompt());
        }
    }

    /**
     * Each event applies from its own attempt (1 or later) for its kind, and reads only variables
     * of the script. A help key needs a help event to act on.
     */
    public static void validateEvents(List<RecognitionEvent> events, IVRScript owner, boolean hasHelpButton)
            throws ModuleDataException {
        Set<String> keys = new HashSet<String>();
        boolean hasHelpEvent = false;
        for (RecognitionEvent event : events) {
            // Uniqueness is per kind and count. HELP at 1 and HELP at 2 pass, but a second HELP at
            // 1 throws; the same count may repeat under another kind.
            if (event.getCount() < 1 || !keys.add(event.getEvent() + "#" + event.getCount())) {
                throw new InvalidEventCountException(event.getEvent(), event.getCount());
            }
            hasHelpEvent |= event.getEvent() == RecognitionEvent.EventType.HELP;
            ModuleData.checkPromptVariables(owner, event.getCompoundPrompt());
        }
        // Checked after the loop, so a count error is reported first. An empty event list with a
        // help key throws here.
        if (hasHelpButton && !hasHelpEvent) {
            throw new HelpEventNotDefinedException();
        }
    }

    public static class InvalidPromptCountException extends ModuleDataException {

        private static final long serialVersionUID = 1L;

        public InvalidPromptCountException(int count) {
            super("Prompt attempt number " + count + " is invalid or used twice");
        }
    }

    public static class InvalidEventCountException extends ModuleDataException {

        private static final long serialVersionUID = 1L;

        public InvalidEventCountException(RecognitionEvent.EventType event, int count) {
            super("Event " + event + " attempt number " + count + " is invalid or used twice");
        }
    }

    public static class HelpEventNotDefinedException extends ModuleDataException {

        private static final long serialVersionUID = 1L;

        public HelpEventNotDefinedException() {
            super("A help key is set but no help event is defined");
        }
    }
}
