/*
 * Holds and checks the settings of a Recording module. Validation runs the confirmation, prompt
 * and event checks first. It then bounds maxTime by the static server limit set through
 * setMaxRecordTime and requires a greeting extension when the recording becomes a greeting. Last,
 * it looks up every name from getVariablesInUse in the owning script. The copy constructors always
 * build new lists, so a copy can get its own prompt and event objects, while the variable
 * selections and the greeting holder stay shared with the source.
 */
package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.media.CompoundPrompt;
import com.syratec.ivr.modules.RecognitionUtils;
import com.syratec.ivr.variables.ValueHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Settings of a Recording module: the prompts and events of each attempt, how a recording ends
 * (a key, the silence after it, its longest time in seconds), whether the caller confirms it,
 * the variables that get the recording, its length and the key that ended it, and whether it
 * becomes the greeting of the user of an extension.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class RecordingData extends ModuleData {

    private static final long serialVersionUID = 1L;

    /** The longest recording the server makes, in milliseconds. */
    private static volatile int maxRecordTime = Integer.MAX_VALUE;

    public List<RecognitionPrompt> prompts = new ArrayList<RecognitionPrompt>();

    public List<RecognitionEvent> recoEvents = new ArrayList<RecognitionEvent>();

    public int maxAttempts = 3;

    /**
     * In seconds, while maxRecordTime is in milliseconds; validate multiplies this by 1000 before
     * comparing the two.
     */
    public int maxTime = 60;

    public int finalSilence = 5000;

    public boolean DTMFtermination = true;

    public boolean throwExceptionIfMaxSilenceReached;

    public ConfirmDialogData confirmData = new ConfirmDialogData();

    public VariableSelection varToAccessRecording = new VariableSelection();

    public VariableSelection recordingDuration = new VariableSelection();

    public VariableSelection terminationCharacter = new VariableSelection();

    public boolean useRecordingAsGreeting;

    public ValueHolder greetingUserExtension;

    public RecordingData() {
    }

    /**
     * Copying through this constructor gives the same result as passing deep as true.
     */
    public RecordingData(RecordingData other) {
        this(other, true);
    }

    /**
     * @param deep whether the prompts, events and confirmation get copies of their own, so the
     *        copy's prompts can be changed while the call runs
     */
    public RecordingData(RecordingData other, boolean deep) {
        super(other);
        // The list itself is always new, so adding or removing prompts on the copy leaves the
        // source's list alone even when deep is false; in that case only the elements are shared.
        this.prompts = new ArrayList<RecognitionPrompt>();
        for (RecognitionPrompt p : other.prompts) {
            this.prompts.add(deep ? new RecognitionPrompt(p) : p);
        }
        this.recoEvents = new ArrayList<RecognitionEvent>();
        for (RecognitionEvent e : other.recoEvents) {
            this.recoEvents.add(deep ? new RecognitionEvent(e) : e);
        }
        this.maxAttempts = other.maxAttempts;
        this.maxTime = other.maxTime;
        this.finalSilence = other.finalSilence;
        this.DTMFtermination = other.DTMFtermination;
        this.throwExceptionIfMaxSilenceReached = other.throwExceptionIfMaxSilenceReached;
        // A null confirmation stays null in either mode rather than being handed to the copy
        // constructor.
        this.confirmData = deep && other.confirmData != null ? new ConfirmDialogData(other.confirmData) : other.confirmData;
        // The three variable selections and greetingUserExtension are the same objects in the
        // source and the copy, whatever deep is.
        this.varToAccessRecording = other.varToAccessRecording;
        this.recordingDuration = other.recordingDuration;
        this.terminationCharacter = other.terminationCharacter;
        this.useRecordingAsGreeting = other.useRecordingAsGreeting;
        this.greetingUserExtension = other.greetingUserExtension;
    }

    /**
     * Sets the longest recording (milliseconds) the server makes; modules asking for longer ones
     * fail validation.
     */
    public static void setMaxRecordTime(int maxRecordTimeMs) {
        // The field is static and volatile, so one setting applies to every RecordingData in the
        // process, and a change made on one thread is seen by validate running on others.
        maxRecordTime = maxRecordTimeMs;
    }

    @Override
    public Collection<CompoundPrompt> getPromptsUsedInModule() {
        // Starts from the superclass's prompts and appends to them, so a prompt used in several
        // places appears once per use.
        Collection<CompoundPrompt> result = new ArrayList<CompoundPrompt>(super.getPromptsUsedInModule());
        for (RecognitionEvent e : recoEvents) {
            result.add(e.getCompoundPrompt());
        }
        if (confirmData != null) {
            result.addAll(confirmData.getCompoundPrompts());
        }
        return result;
    }

    @Override
    protected List<CompoundPrompt> getVoicePrompts() {
        List<CompoundPrompt> result = new ArrayList<CompoundPrompt>();
        for (RecognitionPrompt p : prompts) {
            result.add(p.getCompoundPrompt());
        }
        return result;
    }

    @Override
    public void validate(IVRScript owner) throws ModuleDataException {
        if (confirmData != null) {
            confirmData.validate(owner);
        }
        RecognitionUtils.validatePrompts(prompts, owner);
        RecognitionUtils.validateEvents(recoEvents, owner, false);
        // The product is taken as a long so that a very large maxTime cannot wrap round to a
        // negative int and slip under the limit. For example, with maxRecordTime at 300000, a
        // maxTime of 300 gives 300000 and passes, while 301 gives 301000 and throws with the
        // message "1 to 300 seconds".
        if (maxTime <= 0 || maxTime * 1000L > maxRecordTime) {
            throw new MaxTimeInvalidException(maxRecordTime / 1000);
        }
        // Only the presence of the holder is checked here; whether its variable exists is left to
        // the loop below, through getVariablesInUse.
        if (useRecordingAsGreeting && greetingUserExtension == null) {
            throw new GreetingExtensionNotSpecifiedException();
        }
        // With no owner script, variable existence is not checked at all.
        if (owner != null) {
            for (String varName : getVariablesInUse()) {
                if (!owner.hasVariable(varName)) {
                    throw new VariableDoesNotExistException(varName);
                }
            }
        }
    }

    @Override
    public Collection<String> getVariablesInUse() {
        Collection<String> result = new ArrayList<String>(getVariablesInPrompts());
        // A selection counts only when it is non-null and marked used. Names are not
        // de-duplicated, so a variable chosen twice is listed twice.
        for (VariableSelection vs : new VariableSelection[] {varToAccessRecording, recordingDuration, terminationCharacter}) {
            if (vs != null && vs.isUsed()) {
                result.add(vs.getName());
            }
        }
        // The extension's variable is reported only while the recording is used as a greeting, so
        // a selection left over with the option off does not fail validation.
        if (useRecordingAsGreeting && greetingUserExtension != null && greetingUserExtension.isVariableSelected()
                && greetingUserExtension.getVariableName() != null) {
            result.add(greetingUserExtension.getVariableName());
        }
        return result;
    }

    public static class MaxTimeInvalidException extends ModuleDataException {
        private static final long serialVersionUID = 1L;

        public MaxTimeInvalidException(int maxSeconds) {
            // The bound in the message is whole seconds: maxRecordTime divided by 1000 with the
            // remainder dropped.
            super("Recording time must be from 1 to " + maxSeconds + " seconds");
        }
    }

    public static class GreetingExtensionNotSpecifiedException extends ModuleDataException {
        private static final long serialVersionUID = 1L;
    }

    @Override
    public String toString() {
        return "maxAttempts=" + maxAttempts + " maxTime=" + maxTime + " finalSilence=" + finalSilence
                + " DTMFtermination=" + DTMFtermination + " confirmData=" + confirmData;
    }
}
