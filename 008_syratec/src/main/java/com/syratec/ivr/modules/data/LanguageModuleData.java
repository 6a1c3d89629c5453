/*
 * Holds the settings of a module that picks the call's language, either from a caller's choice
 * among items, each mapped to a language and an optional DTMF key, or from a fixed or variable
 * "Set To" value. validate checks the item count, DTMF uniqueness, the recognition prompts and
 * events, and, when a script is given, that each chosen language is defined in it. The item list
 * can be read only through an unmodifiable view and changed only through addItem, updateItem and
 * removeItems. initDefaultPrompts rebuilds the event list from preloaded default prompts.
 */
package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.DTMF;
import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.PredefinedMLDefaultPromptsInfo;
import com.syratec.ivr.common.PredefinedMandatoryPromptNotFoundException;
import com.syratec.ivr.common.media.CompoundPrompt;
import com.syratec.ivr.common.media.LanguageIvrData;
import com.syratec.ivr.common.media.MultiLanguagesPrompt;
import com.syratec.ivr.common.media.MultiLanguagesPromptItem;
import com.syratec.ivr.modules.RecognitionUtils;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.ValueHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.EqualsAndHashCode;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Predicate;
import org.apache.commons.lang.StringUtils;

/**
 * Stores properties of Language module.
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class LanguageModuleData extends ModuleData {

    /**
     * One shared instance is handed to every new object, so all defaults point to the same holder
     * until setSetToValue replaces it.
     */
    public static final ValueHolder DEFAULT_SET_TO_VALUE_HOLDER = new ValueHolder(new StringValue(false, "en-US"));
    public static final int DEF_MAX_TIME_TO_ENTER = 5;
    public static final int DEF_MAX_ATTEMPS = 3;

    public int maxAttempts;
    public List<RecognitionPrompt> prompts;
    public List<RecognitionEvent> events;
    public int maxTimeToEnter;
    public int noInputTimeout;
    private List<LangItem> items;

    public static enum SelectionMode {
        /**
         * Selection by choice
         */
        ON_CHOICE,

        /**
         * Selection by "Set To" variable/value
         */
        SET_TO;
    }

    private ValueHolder setToValue = DEFAULT_SET_TO_VALUE_HOLDER;
    private SelectionMode selectionMode = SelectionMode.SET_TO;

    /**
     * Starts in SET_TO mode with the shared default value, 3 attempts, 5 for both time limits and
     * empty prompt, event and item lists.
     */
    public LanguageModuleData() {
        super();
        this.dispo = new ExternalObject(-17L, "Caller Disconnected");

        this.maxAttempts = DEF_MAX_ATTEMPS;
        this.maxTimeToEnter = DEF_MAX_TIME_TO_ENTER;
        this.noInputTimeout = 5;
        this.prompts = new ArrayList<RecognitionPrompt>();
        this.events = new ArrayList<RecognitionEvent>();
        this.items = new ArrayList<LangItem>();
    }

    /**
     * Prompts, events and items are copied element by element, so editing the copy leaves the
     * source unchanged. setToValue is assigned by reference, so both objects share one holder.
     */
    public LanguageModuleData(LanguageModuleData moduleData) {
        super(moduleData);
        this.maxAttempts = moduleData.maxAttempts;
        this.maxTimeToEnter = moduleData.maxTimeToEnter;
        this.noInputTimeout = moduleData.noInputTimeout;
        this.prompts = new ArrayList<RecognitionPrompt>();
        for (RecognitionPrompt promptData : moduleData.prompts) {
            prompts.add(new RecognitionPrompt(promptData));
        }
        this.events = new ArrayList<RecognitionEvent>();
        for (RecognitionEvent recognitionEvent : moduleData.events) {
            this.events.add(new RecognitionEvent(recognitionEvent));
        }
        this.items = new ArrayList<LangItem>();
        for (LangItem langItem : moduleData.items) {
            this.items.add(new LangItem(langItem));
        }
        this.setToValue = moduleData.setToValue;
        this.selectionMode = moduleData.selectionMode;
    }


    public void validate(IVRScript owner) throws ModuleDataException {
        // ON_CHOICE needs at least two items. SET_TO mode accepts any number, including none.
        if ((selectionMode == SelectionMode.ON_CHOICE) && (items.size() < 2))
            throw new LessThanTwoChoicesAddedException();

        Collection<DTMF> usedDtmfs = new HashSet<DTMF>();
        // Items without a DTMF are allowed and never count as duplicates. For example, keys 1,
        // null, 1 fail on the third item, while 1, null, null pass.
        for (LangItem item : items) {
            if (item.dtmf == DTMF.DTMF_AUTO)
                throw new AutoDtmfNotSupported();
            if (item.dtmf != null) {
                if (usedDtmfs.contains(item.dtmf))
                    throw new DuplicateDtmfDetected();
                else
                    usedDtmfs.add(item.dtmf);
            }
        }
        // Once the earlier check has passed, ON_CHOICE always has at least two items, so prompts
        // and events are validated in every ON_CHOICE case and never in SET_TO.
        if (items.size() > 1 && selectionMode == SelectionMode.ON_CHOICE) {
            RecognitionUtils.validatePrompts(prompts, owner);
            RecognitionUtils.validateEvents(events, owner, false);
        }
        if(null != owner) {
            validateLanguageDefinedInIVRScript(owner.getLanguages());
        }
    }

    /**
     * Collects the languages missing from the script. In ON_CHOICE mode every item's choice is
     * checked. In SET_TO mode only a constant value is checked, because a variable's value is not
     * known until run time.
     */
    private void validateLanguageDefinedInIVRScript(Collection<LanguageIvrData> definedLanguages) throws LanguageNotExistException {
        Collection<String> missedLanguages = new ArrayList<String>();
        if (selectionMode == SelectionMode.ON_CHOICE) {
            for (LangItem item : items) {
                String choice = item.choice;
                boolean exist = CollectionUtils.exists(definedLanguages, new LanguagePredicate(choice));
                if (!exist)
                    missedLanguages.add(choice);

                // list at most five missing languages
                if (missedLanguages.size() == 5) {
                    missedLanguages.add("...");
                    break;
                }
            }
        } else {
            if(!this.setToValue.isVariableSelected()) {
                String language = this.setToValue.getConstantValue().convertToString();
                boolean exist = CollectionUtils.exists(definedLanguages, new LanguagePredicate(language));
                if(!exist)
                    missedLanguages.add(language);
            }
        }
        if(!missedLanguages.isEmpty())
            throw new LanguageNotExistException(StringUtils.join(missedLanguages, ", "), missedLanguages.size() == 1);
    }

    public Collection<String> getVariablesInUse() {
        List<String> usedVars = new ArrayList<String>(getVariablesInPrompts());
        // The set-to variable counts as in use only in SET_TO mode. A variable left selected while
        // in ON_CHOICE mode is not reported.
        if (selectionMode == SelectionMode.SET_TO && this.setToValue.isVariableSelected())
            usedVars.add(this.setToValue.getVariableName());
        return usedVars;
    }

    @Override
    public Collection<CompoundPrompt> getPromptsUsedInModule() {
        ArrayList<CompoundPrompt> usedPrompts = new ArrayList<CompoundPrompt>();

        usedPrompts.addAll(super.getPromptsUsedInModule());
        for (RecognitionPrompt rp : prompts) {
            usedPrompts.add(rp.getCompoundPrompt());
        }
        for (RecognitionEvent re : events) {
            usedPrompts.add(re.getCompoundPrompt());
        }
        return usedPrompts;
    }

    public List<LangItem> getItems() {
        return Collections.unmodifiableList(items);
    }

    public void addItem(LangItem item) {
        items.add(item);
    }


    /**
     * The item must be in the list, because otherwise indexOf returns -1 and add throws. The new
     * value is inserted at the old index, and the old one is then removed by equality, so the new
     * value takes its place.
     */
    public void updateItem(LangItem item, LangItem newValue) {
        //preserve position
        int index = items.indexOf(item);
        items.add(index, newValue);
        items.remove(item);
    }

    public void removeItems(Collection<LangItem> items) {
        // The argument is reduced to the items also held here before they are removed. This
        // changes the caller's collection, and the parameter hides the field of the same name.
        items.retainAll(this.items);
        this.items.removeAll(items);
    }

    /**
     * Initializes the event prompts of the module with default values.
     *
     * @param defaultPrompts - already preloaded default prompts.
     * @param isSpeechRecognitionEnabled - not used.
     * @throws com.syratec.ivr.common.PredefinedMandatoryPromptNotFoundException - if a prompt is not found in default prompts.
     */
    public void initDefaultPrompts(Collection<MultiLanguagesPrompt> defaultPrompts, boolean isSpeechRecognitionEnabled) throws PredefinedMandatoryPromptNotFoundException {
        // Any existing events are discarded. If NoInputPrompt is not found, the list keeps only
        // the no-match event that was already added.
        events.clear();

        //no match
        {
            CompoundPrompt tmpPrompt = new CompoundPrompt();
            tmpPrompt.setTtsEnumed(true);
            MultiLanguagesPromptItem noMatch = PredefinedMLDefaultPromptsInfo.getPromptByName(defaultPrompts, "NoMatchPrompt");
            tmpPrompt.addItem(noMatch);
            events.add(new RecognitionEvent(tmpPrompt, 1, RecognitionEvent.EventType.NO_MATCH, RecognitionEvent.EventActionType.CONTINUE));
        }

        //no input
        {
            CompoundPrompt tmpPrompt = new CompoundPrompt();
            tmpPrompt.setTtsEnumed(true);
            MultiLanguagesPromptItem noInput = PredefinedMLDefaultPromptsInfo.getPromptByName(defaultPrompts, "NoInputPrompt");
            tmpPrompt.addItem(noInput);
            events.add(new RecognitionEvent(tmpPrompt, 1, RecognitionEvent.EventType.NO_INPUT, RecognitionEvent.EventActionType.REPROMPT));
        }
    }

    /**
     * Returns the standard DTMF keys that no item uses, compared by identity, in the order
     * DTMF.getStandartValues gives them.
     */
    public Collection<DTMF> getFreeDTMFs() {
        ArrayList<DTMF> values = new ArrayList<DTMF>();
        for (DTMF dtmf : DTMF.getStandartValues()) {
            boolean exist = CollectionUtils.exists(items, new DtmfPredicate(dtmf));
            if (!exist) {
                values.add(dtmf);
            }
        }
        return values;
    }

    public void setSelectionMode(SelectionMode mode) {
        selectionMode = mode;
    }

    public SelectionMode getSelectionMode() {
        return selectionMode;
    }

    public void setSetToValue(ValueHolder holder) {
        setToValue = holder;
    }

    public ValueHolder getSetToValue() {
        return setToValue;
    }

    @Override
    protected List<CompoundPrompt> getVoicePrompts() {
        List<CompoundPrompt> list = new ArrayList<CompoundPrompt>();
        for (RecognitionPrompt recPrompt : this.prompts) {
            list.add(recPrompt.getCompoundPrompt());
        }
        return list;
    }

    /**
     * The generated equality covers all four fields, so indexOf, remove and retainAll on items
     * match by value, not by identity.
     */
    @EqualsAndHashCode
    public static class LangItem {

        public String choice;
        public DTMF dtmf;
        public boolean visualMode;
        public MenuModuleData.Choice thumbnail;

        public LangItem() {
        }

        public LangItem(LangItem item) {
            this.choice = item.choice;
            this.dtmf = item.dtmf;
            this.visualMode = item.visualMode;
            // The thumbnail is copied rather than shared, and a null thumbnail stays null.
            this.thumbnail = item.thumbnail != null ? new MenuModuleData.Choice(item.thumbnail) : null;
        }

        @Override
        public String toString() {
            return "LanguageModuleData.LangItem(choice=" + this.choice + ", dtmf=" + this.dtmf + ", visualMode=" + this.visualMode + ", thumbnail=" + this.thumbnail + ")";
        }
    }

    public static class DuplicateDtmfDetected extends ModuleDataException {
        public DuplicateDtmfDetected() {
            super();
        }
    }

    public static class AutoDtmfNotSupported extends ModuleDataException {
        public AutoDtmfNotSupported() {
            super();
        }
    }

    public static class LessThanTwoChoicesAddedException extends ModuleDataException {
        public LessThanTwoChoicesAddedException() {
            super();
        }
    }

    private static class DtmfPredicate implements Predicate<LangItem> {
        private final DTMF dtmf;

        DtmfPredicate(DTMF dtmf) {
            this.dtmf = dtmf;
        }

        public boolean evaluate(LangItem item) {
            return this.dtmf == item.dtmf;
        }
    }

    public static class LanguageNotExistException extends ModuleDataException {
        private final String lang;
        private final boolean singleLanguage;

        public LanguageNotExistException(String lang, boolean singleLanguage) {
            super();
            this.lang = lang;
            this.singleLanguage = singleLanguage;
        }


        public String getLang() {
            return lang;
        }

        public boolean isSingleLanguage() {
            return singleLanguage;
        }
    }

    private static class LanguagePredicate implements Predicate<LanguageIvrData> {

        private final String language;

        LanguagePredicate(String language) {
            this.language = language;
        }

        public boolean evaluate(LanguageIvrData data) {
            // Compares exactly, so the case and format of the choice must match the script's
            // language code.
            return data.getLang().equals(this.language);
        }
    }
}
