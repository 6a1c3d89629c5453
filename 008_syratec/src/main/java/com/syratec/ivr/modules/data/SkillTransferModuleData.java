/*
 * Holds the settings of a Skill Transfer module and answers questions about them: which variables
 * it reads, which announcement prompts it plays and which estimated-wait prompts apply to a
 * language. The copy constructor gives the copy new skill holders, announcement items and external
 * objects. The EWT prompt and connector lists are new lists holding the same elements, and
 * priorityChangeValue stays shared. Validation runs the base checks, then the voicemail box and
 * digit rules, then looks up every variable name in the owning script when one is given.
 */
package com.syratec.ivr.modules.data;

import com.syratec.cc.acd.SkillTransferAlgorithm;
import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.ExternalObjectHolder;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.variables.ValueHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Settings of a Skill Transfer module: the skills (given or from variables) and how agents are
 * chosen; how long the call rings and waits in the queue (seconds) when agents are free, on a call
 * or away; the announcements, music and priority change while waiting; the voicemail and callback
 * the caller may ask for; and the connectors and recordings sent to the agent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class SkillTransferModuleData extends ModuleData {

    private static final long serialVersionUID = 1L;

    public enum RecordedFilesActions {
        /** The recordings made during the call stay with the call. */
        DO_NOT_SEND,
        /** The recordings are sent to the agent who takes the call. */
        SEND_TO_AGENT,
    }

    public enum VMBoxType {
        PERSONAL,
        SKILL,
    }

    public enum PriorityChangeType {
        INCREASE,
        DECREASE,
    }

    /**
     * Each holder either names a skill or selects a variable; only the variable ones are reported
     * by getVariablesInUse and so must exist in the script.
     */
    public List<ExternalObjectHolder> listOfSkillsEx = new ArrayList<ExternalObjectHolder>();

    public SkillTransferAlgorithm transferAlgorithm;

    public boolean ignoreSkillsOrder;

    public int maxRingTime = 20;

    public int maxQueueTime = 600;

    public boolean queueIfOnCall = true;

    public int onCallQueueTime = 600;

    public boolean queueIfOnBreakOrLoggedOut;

    public int onBreakOrLoggedOutQueueTime;

    public boolean placeOnBreakIfNoAnswer;

    public Character terminationDigit;

    public boolean clearDigitBuffer;

    public boolean enableMusicOnHold = true;

    public int pauseBeforeTransfer;

    public PriorityChangeType priorityChangeType;

    /**
     * A constant or a variable; when a variable is selected, its name is reported by
     * getVariablesInUse and checked against the script.
     */
    public ValueHolder priorityChangeValue;

    public List<SkillTransferAnnouncementItem> announcements = new ArrayList<SkillTransferAnnouncementItem>();

    /** The multi-language prompt of the script that announces the estimated wait time. */
    public String multiLanguageEwtAnnouncementId;

    /** The prompts played for the estimated wait, by language and number of minutes. */
    public List<EwtPrompt> customEwtAnnouncements = new ArrayList<EwtPrompt>();

    public boolean vmTransferOnDigit;

    /**
     * Null is allowed; validate rejects it only when vmTransferOnDigit is set.
     */
    public Character vmTransferDigit;

    public boolean vmTransferOnQueueTimeout;

    /**
     * Chooses which one of vmPersonalBox and vmSkillBox validate requires; the other may stay
     * null.
     */
    public VMBoxType vmBoxType = VMBoxType.SKILL;

    public ExternalObject vmPersonalBox;

    public ExternalObject vmSkillBox;

    public Character callbackDigit;

    public boolean onQueueTimeoutExpiration;

    public int callbackQueueTimeoutSec = 60;

    public int callbackEnterDigitsMaxTimeSec = 15;

    public ExternalObject callbackNumberFromCav;

    public ExternalObject callbackNumberToCav;

    public ExternalObject callbackPhoneNumberPrompt;

    public ExternalObject callbackConfirmingPhoneNumberPrompt;

    public ExternalObject callbackEnteringPhoneNumberPrompt;

    public ExternalObject callbackConfirmationPrompt;

    /**
     * Private with getters only, yet field access binding still reads and writes it from XML like
     * the public fields.
     */
    private boolean recordCallerNameOnQueueCallback;

    private ExternalObject callbackRecordingCallerNamePrompt;

    public boolean callbackAllowInternational;

    public List<ExternalObject> connectors = new ArrayList<ExternalObject>();

    public List<ExternalObject> classicConnectors = new ArrayList<ExternalObject>();

    /** Whether a visual IVR caller must agree to be called back (TCPA consent) before the callback is set. */
    public boolean isTcpaConsentEnabled;

    public RecordedFilesActions recordedFilesAction = RecordedFilesActions.DO_NOT_SEND;

    public SkillTransferModuleData() {
    }

    public SkillTransferModuleData(SkillTransferModuleData other) {
        super(other);
        // A new holder is built from each source holder, so editing the copy's skills does not
        // reach the source's list.
        this.listOfSkillsEx = new ArrayList<ExternalObjectHolder>();
        for (ExternalObjectHolder h : other.listOfSkillsEx) {
            this.listOfSkillsEx.add(new ExternalObjectHolder(h));
        }
        this.transferAlgorithm = other.transferAlgorithm;
        this.ignoreSkillsOrder = other.ignoreSkillsOrder;
        this.maxRingTime = other.maxRingTime;
        this.maxQueueTime = other.maxQueueTime;
        this.queueIfOnCall = other.queueIfOnCall;
        this.onCallQueueTime = other.onCallQueueTime;
        this.queueIfOnBreakOrLoggedOut = other.queueIfOnBreakOrLoggedOut;
        this.onBreakOrLoggedOutQueueTime = other.onBreakOrLoggedOutQueueTime;
        this.placeOnBreakIfNoAnswer = other.placeOnBreakIfNoAnswer;
        this.terminationDigit = other.terminationDigit;
        this.clearDigitBuffer = other.clearDigitBuffer;
        this.enableMusicOnHold = other.enableMusicOnHold;
        this.pauseBeforeTransfer = other.pauseBeforeTransfer;
        this.priorityChangeType = other.priorityChangeType;
        // priorityChangeValue is the same object in the source and the copy.
        this.priorityChangeValue = other.priorityChangeValue;
        this.announcements = new ArrayList<SkillTransferAnnouncementItem>();
        for (SkillTransferAnnouncementItem a : other.announcements) {
            this.announcements.add(new SkillTransferAnnouncementItem(a));
        }
        this.multiLanguageEwtAnnouncementId = other.multiLanguageEwtAnnouncementId;
        // This list and the two connector lists are new, but their elements are the same objects
        // as in the source.
        this.customEwtAnnouncements = new ArrayList<EwtPrompt>(other.customEwtAnnouncements);
        this.vmTransferOnDigit = other.vmTransferOnDigit;
        this.vmTransferDigit = other.vmTransferDigit;
        this.vmTransferOnQueueTimeout = other.vmTransferOnQueueTimeout;
        this.vmBoxType = other.vmBoxType;
        // copy keeps null as null and otherwise builds a new ExternalObject from the source's.
        this.vmPersonalBox = copy(other.vmPersonalBox);
        this.vmSkillBox = copy(other.vmSkillBox);
        this.callbackDigit = other.callbackDigit;
        this.onQueueTimeoutExpiration = other.onQueueTimeoutExpiration;
        this.callbackQueueTimeoutSec = other.callbackQueueTimeoutSec;
        this.callbackEnterDigitsMaxTimeSec = other.callbackEnterDigitsMaxTimeSec;
        this.callbackNumberFromCav = copy(other.callbackNumberFromCav);
        this.callbackNumberToCav = copy(other.callbackNumberToCav);
        this.callbackPhoneNumberPrompt = copy(other.callbackPhoneNumberPrompt);
        this.callbackConfirmingPhoneNumberPrompt = copy(other.callbackConfirmingPhoneNumberPrompt);
        this.callbackEnteringPhoneNumberPrompt = copy(other.callbackEnteringPhoneNumberPrompt);
        this.callbackConfirmationPrompt = copy(other.callbackConfirmationPrompt);
        this.recordCallerNameOnQueueCallback = other.recordCallerNameOnQueueCallback;
        this.callbackRecordingCallerNamePrompt = copy(other.callbackRecordingCallerNamePrompt);
        this.callbackAllowInternational = other.callbackAllowInternational;
        this.isTcpaConsentEnabled = other.isTcpaConsentEnabled;
        this.connectors = new ArrayList<ExternalObject>(other.connectors);
        this.classicConnectors = new ArrayList<ExternalObject>(other.classicConnectors);
        this.recordedFilesAction = other.recordedFilesAction;
    }

    private static ExternalObject copy(ExternalObject object) {
        return object == null ? null : new ExternalObject(object);
    }

    public boolean isRecordCallerNameOnQueueCallback() {
        return recordCallerNameOnQueueCallback;
    }

    public ExternalObject getCallbackRecordingCallerNamePrompt() {
        return callbackRecordingCallerNamePrompt;
    }

    /**
     * The prompts the enabled announcements play.
     */
    public Collection<ExternalObject> getPromptsUsedInAnnouncements() {
        // Only PROMPT items with a prompt set contribute, in the order of announcements; EWT items
        // add nothing.
        Collection<ExternalObject> result = new ArrayList<ExternalObject>();
        for (SkillTransferAnnouncementItem a : announcements) {
            if (a.getAnnType() == SkillTransferAnnouncementItem.AnnType.PROMPT && a.getPrompt() != null) {
                result.add(a.getPrompt());
            }
        }
        return result;
    }

    /**
     * The prompts announcing the estimated wait in the language, by minutes; null when the
     * language has none.
     */
    public Map<Integer, Long> getCustomEwtAnnouncement(String language) {
        // result starts as null and is created on the first match, which lets a caller tell a
        // language without prompts from one that has them. For example, entries (en,2,10),
        // (en,5,11) and (fr,2,12) give {2=10, 5=11} for "en", {2=12} for "fr", and null for "de"
        // or a null language. If one language lists the same minutes twice, the later entry
        // replaces the earlier one.
        Map<Integer, Long> result = null;
        for (EwtPrompt p : customEwtAnnouncements) {
            if (p.language != null && p.language.equals(language)) {
                if (result == null) {
                    result = new HashMap<Integer, Long>();
                }
                result.put(p.minutes, p.promptId);
            }
        }
        return result;
    }

    public boolean isMultiLanguageEwtAnnouncementUsed(String promptId) {
        // A null argument never matches, and no argument matches while
        // multiLanguageEwtAnnouncementId is null.
        return promptId != null && promptId.equals(multiLanguageEwtAnnouncementId);
    }

    @Override
    public void validate(IVRScript owner) throws ModuleDataException {
        super.validate(owner);
        // The box checked depends on vmBoxType. For example, with vmTransferOnQueueTimeout on, the
        // type PERSONAL and only vmSkillBox set, validation fails.
        if ((vmTransferOnDigit || vmTransferOnQueueTimeout)
                && (vmBoxType == VMBoxType.PERSONAL ? vmPersonalBox : vmSkillBox) == null) {
            throw new VoicemailBoxNotSpecifiedException();
        }
        if (vmTransferOnDigit && vmTransferDigit == null) {
            throw new VoicemailDigitNotSpecifiedException();
        }
        // Without an owner script, variable names are not checked.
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
        for (ExternalObjectHolder h : listOfSkillsEx) {
            // A holder counts only when its variable option is selected and a name is set; names
            // are not de-duplicated.
            if (h.isVarSelected() && h.getVariableName() != null) {
                result.add(h.getVariableName());
            }
        }
        if (priorityChangeValue != null && priorityChangeValue.isVariableSelected()
                && priorityChangeValue.getVariableName() != null) {
            result.add(priorityChangeValue.getVariableName());
        }
        return result;
    }

    /**
     * The prompt (by id) played in a language when the estimated wait is the given number of
     * minutes.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class EwtPrompt implements Serializable {

        private static final long serialVersionUID = 1L;

        public String language;
        public int minutes;
        /**
         * Boxed, so an entry may carry null, and getCustomEwtAnnouncement then maps its minutes to
         * null.
         */
        public Long promptId;

        public EwtPrompt() {
        }

        public EwtPrompt(String language, int minutes, Long promptId) {
            this.language = language;
            this.minutes = minutes;
            this.promptId = promptId;
        }
    }

    public static class VoicemailBoxNotSpecifiedException extends ModuleDataException {
        private static final long serialVersionUID = 1L;
    }

    public static class VoicemailDigitNotSpecifiedException extends ModuleDataException {
        private static final long serialVersionUID = 1L;
    }

    @Override
    public String toString() {
        // Only the main routing settings are shown; the voicemail, callback and connector settings
        // are left out.
        return "skills=" + listOfSkillsEx + " algorithm=" + transferAlgorithm + " maxRingTime=" + maxRingTime
                + " maxQueueTime=" + maxQueueTime + " announcements=" + announcements;
    }
}
