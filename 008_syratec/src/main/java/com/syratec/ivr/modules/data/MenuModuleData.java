/*
 * Holds a Menu module's choices, exits, per-attempt prompts and events, confirmation dialog,
 * recognizer settings and the variables that receive the result, and checks that they fit
 * together. Each Item pairs a Choice, which says what is offered, with a key, an action and a
 * thumbnail Choice; the items list is walked by getFreeDTMFs, isModuleInUse,
 * isMultiLanguageMenuUsed, validate and getVariablesInUse. The copy constructor rebuilds items,
 * branches, prompts, events, confirmation data and variable selections as new objects, while
 * modules and multi-language choices inside choices stay shared. Recognizer values are exposed
 * through the RecognizeParametersHolder getters, and validate hands this object to
 * RecognizeParameters.validate.
 */
package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.DTMF;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.media.CompoundPrompt;
import com.syratec.ivr.common.media.MultiLanguageMenuPrompt;
import com.syratec.ivr.modules.RecognitionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Settings of a Menu module: the choices (a value, a variable, the records of a module or a
 * multi-language choice), each with its key and what it leads to (a branch or an event); the
 * prompts and events of each attempt; the recognizer's settings; and the variables that get what
 * the caller chose and how sure the recognizer was.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class MenuModuleData extends ModuleData implements Interactive, RecognizeParametersHolder {

    private static final long serialVersionUID = 1L;

    /**
     * Tells which Choice field supplies the choice: value for VALUE, varName for VARIABLE, module
     * and moduleField for MODULE, mlItem for ML_ITEM, as Choice.toString shows.
     */
    public enum ChoiceType {
        VALUE,
        VARIABLE,
        MODULE,
        ML_ITEM,
    }

    public enum ActionType {
        /** The choice leads to the branch of its name. */
        BRANCH,
        /** The choice raises the recognition event of its name (help). */
        EVENT,
    }

    /**
     * How a spoken choice is matched: word for word, or also by approximate wording.
     */
    public enum Match {
        EXACT,
        APPR,
    }

    /**
     * What a choice offers.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Choice implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * A new choice is a plain value until its type is changed.
         */
        public ChoiceType type = ChoiceType.VALUE;

        public String value;

        public String varName;

        /**
         * Kept as an XML ID reference, so after reading it is the script's own module object,
         * which lets isModuleInUse compare by identity.
         */
        @XmlIDREF
        private Module module;

        public String moduleField;

        /**
         * Also an XML ID reference; isMultiLanguageMenuUsed matches it by prompt ID.
         */
        @XmlIDREF
        private MultiLanguageMenuPrompt mlItem;

        private boolean showInVivr = true;

        public Choice() {
        }

        /**
         * A shallow copy: the same Module and multi-language objects are shared with the source
         * choice.
         */
        public Choice(Choice other) {
            this.type = other.type;
            this.value = other.value;
            this.varName = other.varName;
            this.module = other.module;
            this.moduleField = other.moduleField;
            this.mlItem = other.mlItem;
            this.showInVivr = other.showInVivr;
        }

        /**
         * The module whose records fill the choice.
         */
        public Module getModule() {
            return module;
        }

        public MultiLanguageMenuPrompt getMLItem() {
            return mlItem;
        }

        public boolean isShowInVivr() {
            return showInVivr;
        }

        /**
         * What the choice shows the script author: its value, variable, module field or
         * multi-language choice.
         */
        public String getName() {
            // Same text as toString; e.g. a VARIABLE choice with varName "acct" gives "var:acct".
            return toString();
        }

        @Override
        public String toString() {
            // VALUE, and any type not listed, falls to default and returns value, which may be
            // null.
            switch (type) {
                case VARIABLE:
                    return "var:" + varName;
                case MODULE:
                    // A MODULE choice without a module shows "null:" before the field, e.g.
                    // "null:name".
                    return (module == null ? null : module.getModuleName()) + ":" + moduleField;
                case ML_ITEM:
                    return "ml:" + (mlItem == null ? null : mlItem.getName());
                default:
                    return value;
            }
        }
    }

    /**
     * A choice of the menu, its key and where it leads.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Item implements Serializable {

        private static final long serialVersionUID = 1L;

        public Choice choice = new Choice();

        /**
         * A null key or DTMF_AUTO is left out of validate's duplicate check, so several items may
         * share those.
         */
        public DTMF dtmf;

        public ActionType actionType = ActionType.BRANCH;

        public String actionName;

        public Match match = Match.EXACT;

        /**
         * A second Choice, checked the same way as choice by isModuleInUse and getVariablesInUse.
         */
        public Choice thumbnail = new Choice();

        public Item() {
        }

        public Item(Item other) {
            // Choices are duplicated, so edits to the copy's choices leave the source's alone; a
            // null choice stays null.
            this.choice = other.choice == null ? null : new Choice(other.choice);
            this.dtmf = other.dtmf;
            this.actionType = other.actionType;
            this.actionName = other.actionName;
            this.match = other.match;
            this.thumbnail = other.thumbnail == null ? null : new Choice(other.thumbnail);
        }

        @Override
        public String toString() {
            return choice + "(" + dtmf + ") -> " + actionType + " " + actionName;
        }
    }

    /**
     * Default for maxAttempts.
     */
    public static final int DEF_MAX_ATTEMPTS = 3;

    @XmlElementWrapper
    private List<Item> items = new ArrayList<Item>();

    /** The ways out of the menu, by name. */
    public LinkedHashMap<String, Branch> branches = new LinkedHashMap<String, Branch>();

    public List<RecognitionPrompt> prompts = new ArrayList<RecognitionPrompt>();

    public List<RecognitionEvent> recoEvents = new ArrayList<RecognitionEvent>();

    public ConfirmDialogData confirmData = new ConfirmDialogData();

    public int maxAttempts = DEF_MAX_ATTEMPTS;

    /**
     * Recognizer settings start from InputModuleData's defaults, so a new menu and a new input
     * module begin with the same values.
     */
    public int noInputTimeout = InputModuleData.DEF_maxSilence;

    public int maxTimeToEnter = InputModuleData.DEF_maxTimeToEnter;

    public int confidenceTreshold = InputModuleData.DEF_confidenceTreshold;

    public int sensitivity = InputModuleData.DEF_sensivity;

    public int incompleteTimeout = InputModuleData.DEF_incompleteTimeout;

    public int completeTimeout = InputModuleData.DEF_completeTimeout;

    public int swirecNbestListLength = InputModuleData.DEF_nbestListLength;

    /**
     * Switched on by default: MAX_TIME_TO_ENTER, NO_INPUT_TIMEOUT and CONFIDENCE_TRESHOLD;
     * isParameterActive answers from this set.
     */
    public Set<RecognizeParameters.RecognizeParameter> recognizeConfigParameters = EnumSet.of(
            RecognizeParameters.RecognizeParameter.MAX_TIME_TO_ENTER,
            RecognizeParameters.RecognizeParameter.NO_INPUT_TIMEOUT,
            RecognizeParameters.RecognizeParameter.CONFIDENCE_TRESHOLD);

    public boolean useDTMF = true;

    public boolean useSpeechRecognition;

    public boolean recordUserInput;

    public boolean collapsible;

    public VariableSelection saveInput = new VariableSelection();

    private VariableSelection saveConfidenceLevel = new VariableSelection();

    public MenuModuleData() {
    }

    public MenuModuleData(MenuModuleData other) {
        super(other);
        for (Item item : other.items) {
            this.items.add(new Item(item));
        }
        // Each branch is rebuilt with the same name and a null second argument, then given the
        // source's conditions; the condition list is new but the Condition objects are shared.
        for (String name : other.branches.keySet()) {
            Branch branch = new Branch(name, null);
            branch.conditions.addAll(other.branches.get(name).conditions);
            this.branches.put(name, branch);
        }
        for (RecognitionPrompt p : other.prompts) {
            this.prompts.add(new RecognitionPrompt(p));
        }
        for (RecognitionEvent e : other.recoEvents) {
            this.recoEvents.add(new RecognitionEvent(e));
        }
        this.confirmData = other.confirmData == null ? null : new ConfirmDialogData(other.confirmData);
        this.maxAttempts = other.maxAttempts;
        this.noInputTimeout = other.noInputTimeout;
        this.maxTimeToEnter = other.maxTimeToEnter;
        this.confidenceTreshold = other.confidenceTreshold;
        this.sensitivity = other.sensitivity;
        this.incompleteTimeout = other.incompleteTimeout;
        this.completeTimeout = other.completeTimeout;
        this.swirecNbestListLength = other.swirecNbestListLength;
        // EnumSet.copyOf fails on an empty collection that is not an EnumSet, since it cannot tell
        // the element type, so an empty source gets an explicit noneOf instead.
        this.recognizeConfigParameters = other.recognizeConfigParameters.isEmpty()
                ? EnumSet.noneOf(RecognizeParameters.RecognizeParameter.class)
                : EnumSet.copyOf(other.recognizeConfigParameters);
        this.useDTMF = other.useDTMF;
        this.useSpeechRecognition = other.useSpeechRecognition;
        this.recordUserInput = other.recordUserInput;
        this.collapsible = other.collapsible;
        // Both variable selections are rebuilt, so the copy can retarget them without touching the
        // source.
        this.saveInput = new VariableSelection(other.saveInput);
        this.saveConfidenceLevel = new VariableSelection(other.saveConfidenceLevel);
    }

    /**
     * Returns the live list; adding or removing items through it changes this menu directly.
     */
    public List<Item> getItems() {
        return items;
    }

    public VariableSelection getSaveConfidenceLevel() {
        return saveConfidenceLevel;
    }

    /**
     * The standard keys no choice has taken, in key order.
     */
    public Collection<DTMF> getFreeDTMFs() {
        // Each standard key is tested against every item with ==, which works because DTMF is an
        // enum; e.g. with items on keys 1 and 2, every standard key but those two is returned.
        List<DTMF> result = new ArrayList<DTMF>();
        for (DTMF dtmf : DTMF.getStandartValues()) {
            boolean taken = false;
            for (Item item : items) {
                if (item.dtmf == dtmf) {
                    taken = true;
                    break;
                }
            }
            if (!taken) {
                result.add(dtmf);
            }
        }
        return result;
    }

    @Override
    public boolean isCollapsible() {
        return collapsible;
    }

    @Override
    public int getNoInputTimeout() {
        return noInputTimeout;
    }

    @Override
    public int getMaxTimeToEnter() {
        return maxTimeToEnter;
    }

    @Override
    public int getConfidenceTreshold() {
        return confidenceTreshold;
    }

    @Override
    public int getSwirecNbestListLength() {
        return swirecNbestListLength;
    }

    @Override
    public int getCompleteTimeout() {
        return completeTimeout;
    }

    @Override
    public int getIncompleteTimeout() {
        return incompleteTimeout;
    }

    @Override
    public int getSensitivity() {
        return sensitivity;
    }

    @Override
    public boolean isParameterActive(RecognizeParameters.RecognizeParameter parameter) {
        return recognizeConfigParameters.contains(parameter);
    }

    @Override
    public boolean isModuleInUse(Module module) {
        for (Item item : items) {
            // Identity comparison; a null argument also matches a MODULE choice whose module is
            // unset.
            if (item.choice != null && item.choice.type == ChoiceType.MODULE && item.choice.getModule() == module) {
                return true;
            }
            // The thumbnail is tested the same way, so a module used only there still counts as in
            // use.
            if (item.thumbnail != null && item.thumbnail.type == ChoiceType.MODULE && item.thumbnail.getModule() == module) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isMultiLanguageMenuUsed(String promptId) {
        for (Item item : items) {
            // Only the main choice is compared here, by equals on its prompt ID.
            if (item.choice != null && item.choice.type == ChoiceType.ML_ITEM && item.choice.getMLItem() != null
                    && item.choice.getMLItem().getPromptId().equals(promptId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Collection<CompoundPrompt> getPromptsUsedInModule() {
        // Order is the superclass prompts, then each event's prompt in list order, then the
        // confirmation dialog's prompts.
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
        // One entry per attempt prompt, in the order of the prompts list.
        List<CompoundPrompt> result = new ArrayList<CompoundPrompt>();
        for (RecognitionPrompt p : prompts) {
            result.add(p.getCompoundPrompt());
        }
        return result;
    }

    /**
     * A menu needs a choice; each key is used once, and the menu must listen by keypad or voice.
     */
    @Override
    public void validate(IVRScript owner) throws ModuleDataException {
        // Checks run in a fixed order and the first failure is thrown; e.g. a menu with no items
        // and no input mode reports NoItemsException.
        if (items.isEmpty()) {
            throw new NoItemsException();
        }
        if (!useDTMF && !useSpeechRecognition) {
            throw new NoInputModeException();
        }
        // EnumSet.add returns false for a key already present, so the second item using a key
        // throws; e.g. items on 1, 2 and 1 fail at the third.
        Set<DTMF> used = EnumSet.noneOf(DTMF.class);
        for (Item item : items) {
            if (item.dtmf != null && item.dtmf != DTMF.DTMF_AUTO && !used.add(item.dtmf)) {
                throw new DuplicateDtmfException(item.dtmf);
            }
        }
        // The confirmation dialog checks its own settings against the same owner.
        if (confirmData != null) {
            confirmData.validate(owner);
        }
        RecognitionUtils.validatePrompts(prompts, owner);
        RecognitionUtils.validateEvents(recoEvents, owner, false);
        RecognizeParameters.validate(this);
        if (owner != null) {
            // Runs last, after the structural checks, and only when an owner is given.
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
        for (Item item : items) {
            // Only VARIABLE choices add names, and one with a null varName adds nothing.
            if (item.choice != null && item.choice.type == ChoiceType.VARIABLE && item.choice.varName != null) {
                result.add(item.choice.varName);
            }
            if (item.thumbnail != null && item.thumbnail.type == ChoiceType.VARIABLE && item.thumbnail.varName != null) {
                result.add(item.thumbnail.varName);
            }
        }
        // Each selection adds its name only when isUsed says it is in use.
        if (saveInput != null && saveInput.isUsed()) {
            result.add(saveInput.getName());
        }
        if (saveConfidenceLevel != null && saveConfidenceLevel.isUsed()) {
            result.add(saveConfidenceLevel.getName());
        }
        return result;
    }

    public static class NoItemsException extends ModuleDataException {
        private static final long serialVersionUID = 1L;
    }

    public static class NoInputModeException extends ModuleDataException {
        private static final long serialVersionUID = 1L;
    }

    public static class DuplicateDtmfException extends ModuleDataException {
        private static final long serialVersionUID = 1L;

        public DuplicateDtmfException(DTMF dtmf) {
            // The message names the key that appears twice.
            super("Key " + dtmf + " is used by more than one choice");
        }
    }

    @Override
    public String toString() {
        // Branches are printed by name only.
        return "items=" + items + " branches=" + branches.keySet() + " maxAttempts=" + maxAttempts + " useDTMF="
                + useDTMF + " useSpeechRecognition=" + useSpeechRecognition;
    }
}
