package com.syratec.ivr.modules.data;

import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.objects.ObjectsCache;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.media.CompoundPrompt;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.variables.Type;
import com.syratec.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Settings of a module. Every module may set a disposition, play a prompt and, in a visual IVR
 * session, show a header, prompts and a text-channel message; the subclasses add the settings of
 * their own module. JAXB binds the fields, so field names are the XML element names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class ModuleData implements Serializable {

    private static final long serialVersionUID = 1L;

    public ExternalObject dispo;

    public CompoundPrompt prompt;

    public CompoundPrompt vivrHeader;

    public CompoundPrompt vivrPrompts;

    public TextChannelData textChannelData;

    public ModuleData() {
    }

    /**
     * Copies the settings shared by all modules; prompts are deep-copied so the copy can be edited
     * on its own.
     */
    public ModuleData(ModuleData other) {
        // The disposition is copied through ExternalObject's constructor, so restoring the copy's
        // references does not change the original.
        this.dispo = other.dispo == null ? null : new ExternalObject(other.dispo);
        this.prompt = other.prompt == null ? null : other.prompt.getDeepCopy();
        this.vivrHeader = other.vivrHeader == null ? null : other.vivrHeader.getDeepCopy();
        this.vivrPrompts = other.vivrPrompts == null ? null : other.vivrPrompts.getDeepCopy();
        this.textChannelData = other.textChannelData == null ? null : new TextChannelData(other.textChannelData);
    }

    /**
     * Checks the settings against the owning script; with a null owner only the settings
     * themselves are checked. The base checks that the variables the prompts read exist.
     */
    public void validate(IVRScript owner) throws ModuleDataException {
        checkPromptVariables(owner);
    }

    /**
     * The names of the variables the module reads or writes.
     */
    public Collection<String> getVariablesInUse() {
        return getVariablesInPrompts();
    }

    /**
     * The names of the variables the prompts of the module read, each once.
     */
    public Collection<String> getVariablesInPrompts() {
        // A LinkedHashSet keeps each name once, in the order it was first seen.
        Set<String> result = new LinkedHashSet<String>();
        for (CompoundPrompt cp : getPromptsUsedInModule()) {
            if (cp != null) {
                result.addAll(cp.getVariablesInUse());
            }
        }
        return result;
    }

    /**
     * Every prompt of the module that is set.
     */
    public Collection<CompoundPrompt> getPromptsUsedInModule() {
        Collection<CompoundPrompt> result = new ArrayList<CompoundPrompt>();
        // Subclasses change the voice prompts by overriding getVoicePrompts. The visual and text
        // prompts are always added here.
        result.addAll(getVoicePrompts());
        if (vivrHeader != null) {
            result.add(vivrHeader);
        }
        if (vivrPrompts != null) {
            result.add(vivrPrompts);
        }
        if (textChannelData != null && textChannelData.getTextPrompts() != null) {
            result.add(textChannelData.getTextPrompts());
        }
        return result;
    }

    /**
     * The prompts played to a caller on a voice call.
     */
    protected List<CompoundPrompt> getVoicePrompts() {
        List<CompoundPrompt> result = new ArrayList<CompoundPrompt>();
        if (prompt != null) {
            result.add(prompt);
        }
        return result;
    }

    /**
     * Whether the module shows something of its own on the given non-voice medium: a visual IVR
     * header or prompts, or the text of a text channel.
     */
    public boolean hasAnyVisualIVRPrompts(MediaType mediaType) {
        // Every media type other than VOICE and VISUAL is treated as a text channel. A null media
        // type throws NullPointerException on the switch.
        switch (mediaType) {
            case VOICE:
                return false;
            case VISUAL:
                return hasItems(vivrHeader) || hasItems(vivrPrompts);
            default:
                return textChannelData != null && hasItems(textChannelData.getTextPrompts());
        }
    }

    private static boolean hasItems(CompoundPrompt prompt) {
        // A prompt with no parts counts the same as no prompt.
        return prompt != null && prompt.getPromptSize() > 0;
    }

    public boolean isFunctionInUse(String functionId) {
        return false;
    }

    /**
     * Whether a visual IVR page of this module may be shown together with the pages of the
     * modules after it.
     */
    public boolean isCollapsible() {
        return false;
    }

    /**
     * Whether the module works on the results of the given module.
     */
    public boolean isModuleInUse(Module module) {
        return false;
    }

    public boolean isMultiLanguagePromptUsed(String promptId) {
        for (CompoundPrompt cp : getPromptsUsedInModule()) {
            if (cp != null && cp.isMultiLanguagePromptUsed(promptId)) {
                return true;
            }
        }
        return false;
    }

    public boolean isMultiLanguageMenuUsed(String promptId) {
        return false;
    }

    /**
     * Finds the objects of the domain the module refers to again (after a script was copied or
     * moved) and lists by name those that are gone; null when nothing is missing.
     */
    public Collection<Pair<String, ObjectType>> restoreExternalObjects(ObjectsCache cache, boolean isOriginalDomain) {
        // The list stays null until the first missing object is found.
        Collection<Pair<String, ObjectType>> result = null;
        // negative ids are the built-in dispositions, which every domain has
        if (dispo != null && (dispo.getId() == null || dispo.getId() >= 0)
                && !restoreExternalObject(cache, ObjectType.DISPOSITION, dispo, isOriginalDomain)) {
            result = addObjectInfoToListHelper(result, dispo.getName(), ObjectType.DISPOSITION);
        }
        for (CompoundPrompt cp : getPromptsUsedInModule()) {
            if (cp == null) {
                continue;
            }
            for (ExternalObject promptRef : cp.getExternalPrompts()) {
                if (!restoreExternalObject(cache, ObjectType.PROMPT, promptRef, isOriginalDomain)) {
                    result = addObjectInfoToListHelper(result, promptRef.getName(), ObjectType.PROMPT);
                }
            }
        }
        return result;
    }

    /**
     * Looks the referenced object up, by id in the domain the script comes from, else by name, and
     * brings the reference's id and name in line with what was found.
     *
     * @return false when no such object exists
     */
    protected boolean restoreExternalObject(ObjectsCache cache, ObjectType type, ExternalObject object,
            boolean isOriginalDomain) {
        // A missing reference counts as found, so nothing is reported for it.
        if (object == null) {
            return true;
        }
        ObjectStorage<? extends NamedIdObject<Long>> storage = cache.getStorage(type);
        // With no storage for the type, the object is reported as missing.
        if (storage == null) {
            return false;
        }
        NamedIdObject<Long> found = null;
        // The id is trusted only in the domain the script comes from. Anywhere else, only the name
        // is looked up.
        if (isOriginalDomain && object.getId() != null) {
            found = storage.findById(object.getId());
        }
        if (found == null && object.getName() != null) {
            found = storage.findByName(object.getName());
        }
        if (found == null) {
            return false;
        }
        // The reference takes the found id and name, so a match by id also picks up a renamed
        // object's new name.
        object.setId(found.getId());
        object.setName(found.getName());
        return true;
    }

    /**
     * Adds a missing object to the list, creating the list on first use.
     */
    public static Collection<Pair<String, ObjectType>> addObjectInfoToListHelper(
            Collection<Pair<String, ObjectType>> list, String name, ObjectType type) {
        // Returns the list it was given, or a new one when that list was null. Callers must keep
        // the returned list.
        Collection<Pair<String, ObjectType>> result = list == null ? new ArrayList<Pair<String, ObjectType>>() : list;
        result.add(new Pair<String, ObjectType>(name, type));
        return result;
    }

    /**
     * Every variable the prompts of the module read must exist in the owner script.
     */
    public void checkPromptVariables(IVRScript owner) throws ModuleDataException {
        for (CompoundPrompt cp : getPromptsUsedInModule()) {
            // Stops at the first prompt variable the script lacks.
            checkPromptVariables(owner, cp);
        }
    }

    /**
     * Every variable the prompt reads must exist in the owner script; nothing is checked without an
     * owner or a prompt.
     */
    public static void checkPromptVariables(IVRScript owner, CompoundPrompt prompt) throws ModuleDataException {
        if (owner == null || prompt == null) {
            return;
        }
        for (String varName : prompt.getVariablesInUse()) {
            if (!owner.hasVariable(varName)) {
                throw new VariableDoesNotExistException(varName);
            }
        }
    }

    /**
     * The message sent on a text channel (chat, SMS, email) in place of the voice prompts.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class TextChannelData implements Serializable {

        private static final long serialVersionUID = 1L;

        private CompoundPrompt textPrompts;

        public TextChannelData() {
        }

        public TextChannelData(CompoundPrompt textPrompts) {
            this.textPrompts = textPrompts;
        }

        public TextChannelData(TextChannelData other) {
            this.textPrompts = other.textPrompts == null ? null : other.textPrompts.getDeepCopy();
        }

        public CompoundPrompt getTextPrompts() {
            return textPrompts;
        }

        public void setTextPrompts(CompoundPrompt textPrompts) {
            this.textPrompts = textPrompts;
        }

        @Override
        public String toString() {
            return "TextChannelData{textPrompts=" + textPrompts + "}";
        }
    }

    /**
     * The module refers to a variable the script does not have.
     */
    public static class VariableDoesNotExistException extends ModuleDataException {

        private static final long serialVersionUID = 1L;

        private final String variableName;

        public VariableDoesNotExistException(String variableName) {
            super("Variable " + variableName + " does not exist");
            this.variableName = variableName;
        }

        public String getVariableName() {
            return variableName;
        }
    }

    /**
     * The module writes a value of one type into a variable of another.
     */
    public static class VariableTypeMismatchException extends ModuleDataException {

        private static final long serialVersionUID = 1L;

        private final String variableName;
        private final Type variableType;
        private final Type valueType;

        public VariableTypeMismatchException(String variableName, Type variableType, Type valueType) {
            super("Variable " + variableName + " of type " + variableType + " cannot take a value of type " + valueType);
            this.variableName = variableName;
            this.variableType = variableType;
            this.valueType = valueType;
        }

        public String getVariableName() {
            return variableName;
        }

        public Type getVariableType() {
            return variableType;
        }

        public Type getValueType() {
            return valueType;
        }
    }
}
