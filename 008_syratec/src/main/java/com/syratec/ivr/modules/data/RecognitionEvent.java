package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.media.CompoundPrompt;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * What a module does when, at a given attempt, the caller gives no input, input that matches
 * nothing, or asks for help: the prompt it plays and whether it goes on, asks again or leaves.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class RecognitionEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum EventType {
        NO_MATCH,
        NO_INPUT,
        HELP,
    }

    public enum EventActionType {
        /** Plays the prompt and goes on to the next attempt. */
        CONTINUE,
        /** Plays the prompt and asks again. */
        REPROMPT,
        /** Plays the prompt and leaves the module. */
        EXIT,
    }

    private CompoundPrompt compoundPrompt;
    /**
     * By default the event applies from the first attempt.
     */
    private int count = 1;
    private EventType event;
    private EventActionType action;

    public RecognitionEvent() {
    }

    /**
     * The count is taken as given, and a null prompt is allowed. Modules that list event prompts
     * then pass the null on.
     */
    public RecognitionEvent(CompoundPrompt compoundPrompt, int count, EventType event, EventActionType action) {
        this.compoundPrompt = compoundPrompt;
        this.count = count;
        this.event = event;
        this.action = action;
    }

    public RecognitionEvent(RecognitionEvent other) {
        // The prompt is deep-copied so the copy can be edited on its own. Event and action are
        // enum constants and are shared.
        this.compoundPrompt = other.compoundPrompt == null ? null : other.compoundPrompt.getDeepCopy();
        this.count = other.count;
        this.event = other.event;
        this.action = other.action;
    }

    public CompoundPrompt getCompoundPrompt() {
        return compoundPrompt;
    }

    /**
     * The attempt, counted from 1, the event applies from.
     */
    public int getCount() {
        return count;
    }

    public EventType getEvent() {
        return event;
    }

    public EventActionType getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "RecognitionEvent{" + event + " #" + count + " -> " + action + "}";
    }
}
