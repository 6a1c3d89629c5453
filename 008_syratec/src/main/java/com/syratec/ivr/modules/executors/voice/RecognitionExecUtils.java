/*
 * Selects the prompts for a recognition attempt from configured prompts and event handlers, each
 * tagged with a count. Both lookups prefer an entry whose count equals the requested one and
 * otherwise fall back to the highest count below it. getPromptsForAttempt combines the two lookups
 * into the list to play.
 */
package com.syratec.ivr.modules.executors.voice;

import com.syratec.ivr.common.media.CompoundPrompt;
import com.syratec.ivr.common.util.LogWrapper;
import com.syratec.ivr.modules.data.RecognitionEvent;
import com.syratec.ivr.modules.data.RecognitionPrompt;

import java.util.ArrayList;
import java.util.List;

/**
 * Support class for recognition based-modules
 * Defines methods retrieve need recognition prompt based onAttempt of recognition and previous recognition events.
 * Note: this is a private API and not intended to be used by third parties.
 *
 */
public class RecognitionExecUtils {
    /**
     * Returns the first entry whose count equals counter, else the one with the highest count
     * below it, else null. Example: counts 1 and 3 give 1 for counter 2, 3 for counter 5, and null
     * for counter 0.
     */
    public static RecognitionPrompt getRecognitionPromptForCount(List<RecognitionPrompt> prompts, int counter) {
        RecognitionPrompt r = null;
        for (RecognitionPrompt rp: prompts) {
            if (rp.getCount() == counter) {
                return rp;
            } else if (counter > rp.getCount() && (r == null || r.getCount() < rp.getCount()) ) {
                r = rp;
            }
        }
        return r;
    }

    public static RecognitionEvent getRecognitionEventForCount(List<RecognitionEvent> recoEvents, int counter,
                                                                  RecognitionEvent.EventType eventType) {
        // Null is rejected up front; without this check it would quietly match only entries whose
        // event is null.
        if (eventType == null) {
            throw new IllegalArgumentException("Illegal eventType: null");
        }

        RecognitionEvent r = null;
        // Uses the same count rule as getRecognitionPromptForCount, but only among entries whose
        // event equals eventType.
        for (RecognitionEvent re: recoEvents) {
            if (re.getEvent() == eventType) {
                if (re.getCount() == counter) {
                    return re;
                } else if (counter > re.getCount() && (r == null || r.getCount() < re.getCount()) ) {
                    r = re;
                }
            }
        }
        return r;
    }

    public static List<CompoundPrompt> getPromptsForAttempt(List<RecognitionEvent> recoEvents,
                                                               List<RecognitionPrompt> recoPrompts,
                                                               RecognitionEvent.EventType lastEvent, int currentAttempt,
                                                               LogWrapper logger) {
        // Holds at most two prompts: the event prompt first, then the module prompt.
        List<CompoundPrompt> prompts = new ArrayList<>(2);
        RecognitionEvent re = null;
        if (lastEvent != null) { // lastEvent occurred due to previous failed match attempt
            // The event happened in the previous attempt, so its handler is looked up with count
            // currentAttempt-1.
            re = RecognitionExecUtils.getRecognitionEventForCount(recoEvents, currentAttempt - 1, lastEvent);
            if (re != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Adding prompt to play for event " + lastEvent);
                }
                prompts.add(re.getCompoundPrompt());
            }
        }
        // The module prompt follows on a first try, or after an event whose handler says REPROMPT.
        // If lastEvent is set but has no handler, the list comes back empty.
        if (recoPrompts != null &&
                (lastEvent ==  null || re != null && re.getAction() == RecognitionEvent.EventActionType.REPROMPT)) {
            RecognitionPrompt prompt = RecognitionExecUtils.getRecognitionPromptForCount(recoPrompts, currentAttempt);
            // A missing module prompt is fatal here and aborts the script, unlike a missing event
            // handler.
            if (prompt == null) {
                logger.error("Could not find prompt for count " + currentAttempt
                        + ", exiting IVR script execution");
                throw new IllegalStateException("Could not find prompt for count " + currentAttempt);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Adding prompt to play from module" + ", count=" + currentAttempt);
            }
            prompts.add(prompt.getCompoundPrompt());
        }

        return prompts;
    }
}
