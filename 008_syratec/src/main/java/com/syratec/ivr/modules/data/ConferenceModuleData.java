/*
 * Holds a Conference module's keys, party and attempt limits, recording flag, four optional
 * prompts and a list of recognition events, and supports deep copies and listing of prompts. The
 * copy constructor duplicates each prompt through copy and each event through its own copy
 * constructor, so the copy's prompt objects and event list are separate from the source's.
 * getPromptsUsedInModule starts from the prompts the superclass reports and appends the non-null
 * prompts held here, so callers can find each prompt the module refers to.
 */
package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.media.CompoundPrompt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Settings of a Conference module: the keys that add a party, accept or refuse the party being
 * called, and leave; the prompts played; how many parties at most; how many times the caller may
 * try to enter a number; and whether the conference is recorded.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class ConferenceModuleData extends ModuleData {

    private static final long serialVersionUID = 1L;

    /**
     * Each key is a single char, so a key setting holds exactly one key and never a sequence.
     */
    public char addNewParticipantDigit = '*';

    public char returnWithNewParticipantDigit = '1';

    public char rejectNewParticipantDigit = '2';

    public char leaveConferenceDigit = '#';

    /**
     * Upper limit on parties in the conference; defaults to 3, as does maxNumberOfAttempts.
     */
    public int maxNumberOfParticipants = 3;

    public int maxNumberOfAttempts = 3;

    public boolean isRecordingEnabled;

    public CompoundPrompt conferenceEnteringPrompt;

    public CompoundPrompt noParticipantsPrompt;

    public CompoundPrompt enterNewParticipantPhoneNumberPrompt;

    public CompoundPrompt maxNumberOfParticipantsExceededPrompt;

    /**
     * Each event may carry a prompt; getPromptsUsedInModule skips events whose prompt is null.
     */
    public List<RecognitionEvent> recognitionEvents = new ArrayList<RecognitionEvent>();

    public ConferenceModuleData() {
    }

    public ConferenceModuleData(ConferenceModuleData other) {
        super(other);
        this.addNewParticipantDigit = other.addNewParticipantDigit;
        this.returnWithNewParticipantDigit = other.returnWithNewParticipantDigit;
        this.rejectNewParticipantDigit = other.rejectNewParticipantDigit;
        this.leaveConferenceDigit = other.leaveConferenceDigit;
        this.maxNumberOfParticipants = other.maxNumberOfParticipants;
        this.maxNumberOfAttempts = other.maxNumberOfAttempts;
        this.isRecordingEnabled = other.isRecordingEnabled;
        // Prompts are deep-copied rather than shared, so changing a prompt on the copy leaves the
        // source's prompt as it was.
        this.conferenceEnteringPrompt = copy(other.conferenceEnteringPrompt);
        this.noParticipantsPrompt = copy(other.noParticipantsPrompt);
        this.enterNewParticipantPhoneNumberPrompt = copy(other.enterNewParticipantPhoneNumberPrompt);
        this.maxNumberOfParticipantsExceededPrompt = copy(other.maxNumberOfParticipantsExceededPrompt);
        for (RecognitionEvent e : other.recognitionEvents) {
            this.recognitionEvents.add(new RecognitionEvent(e));
        }
    }

    /**
     * A null prompt stays null in the copy instead of getDeepCopy being called on it.
     */
    private static CompoundPrompt copy(CompoundPrompt prompt) {
        return prompt == null ? null : prompt.getDeepCopy();
    }

    @Override
    public Collection<CompoundPrompt> getPromptsUsedInModule() {
        // The superclass's prompts go into a new ArrayList, so the additions below do not change
        // the collection the superclass returned.
        Collection<CompoundPrompt> result = new ArrayList<CompoundPrompt>(super.getPromptsUsedInModule());
        // Result order is the superclass prompts, then these four fixed prompts in this order,
        // then event prompts in list order; e.g. with only noParticipantsPrompt set and one event
        // holding a prompt, two entries follow the superclass ones.
        for (CompoundPrompt cp : new CompoundPrompt[] {conferenceEnteringPrompt, noParticipantsPrompt,
                enterNewParticipantPhoneNumberPrompt, maxNumberOfParticipantsExceededPrompt}) {
            if (cp != null) {
                result.add(cp);
            }
        }
        for (RecognitionEvent e : recognitionEvents) {
            if (e.getCompoundPrompt() != null) {
                result.add(e.getCompoundPrompt());
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Only the numeric limits and the recording flag are printed; keys and prompts are left
        // out.
        return "maxNumberOfParticipants=" + maxNumberOfParticipants + " maxNumberOfAttempts=" + maxNumberOfAttempts
                + " isRecordingEnabled=" + isRecordingEnabled;
    }
}
