package com.syratec.ivr.common.media;

import com.syratec.ivr.modules.data.MenuModuleData;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One language of a menu choice: what is said on a call, what is shown in a visual IVR page
 * (with an optional thumbnail) and what is written on a text channel. The texts may read the
 * results of a module as variables named {@code module:field}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class MultiLanguagesMenuChoiceItem extends PromptItem {

    private static final long serialVersionUID = 1L;

    private TTSPrompt voiceValue;
    private VivrPrompt vivrValue;
    private SimpleTextPromptItem textPrompt;
    private MenuModuleData.Choice thumbnail;

    public MultiLanguagesMenuChoiceItem() {
    }

    public TTSPrompt getVoiceValue() {
        return voiceValue;
    }

    public void setVoiceValue(TTSPrompt voiceValue) {
        this.voiceValue = voiceValue;
    }

    public VivrPrompt getVivrValue() {
        return vivrValue;
    }

    public void setVivrValue(VivrPrompt vivrValue) {
        this.vivrValue = vivrValue;
    }

    public SimpleTextPromptItem getTextPrompt() {
        return textPrompt;
    }

    public void setTextPrompt(SimpleTextPromptItem textPrompt) {
        this.textPrompt = textPrompt;
    }

    public MenuModuleData.Choice getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(MenuModuleData.Choice thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean hasVoiceChoice() {
        return voiceValue != null;
    }

    public boolean hasVivrChoice() {
        return vivrValue != null;
    }

    public boolean hasTextChoice() {
        return textPrompt != null;
    }

    /**
     * The fields of the named module that the spoken text reads.
     */
    public Set<ModuleVariable> getModuleVariablesUsedInVoicePrompt(String moduleName) {
        // A new, modifiable set is returned each time, never null.
        return voiceValue == null ? new LinkedHashSet<ModuleVariable>()
                : toModuleVariables(voiceValue.getVariablesInUse(), moduleName);
    }

    /**
     * The fields of the named module that the written text reads.
     */
    public Set<ModuleVariable> getModuleVariablesUsedInTextPrompt(String moduleName) {
        return textPrompt == null ? new LinkedHashSet<ModuleVariable>()
                : toModuleVariables(textPrompt.getVariablesInUse(), moduleName);
    }

    @Override
    public Collection<String> getVariablesInUse() {
        // The visual value is not counted.
        Set<String> result = new LinkedHashSet<String>();
        if (voiceValue != null) {
            result.addAll(voiceValue.getVariablesInUse());
        }
        if (textPrompt != null) {
            result.addAll(textPrompt.getVariablesInUse());
        }
        return result;
    }

    /**
     * The names of the form {@code module:field} for the given module, as module variables; a
     * null module name takes the fields of every module.
     */
    static Set<ModuleVariable> toModuleVariables(Collection<String> variableNames, String moduleName) {
        Set<ModuleVariable> result = new LinkedHashSet<ModuleVariable>();
        for (String name : variableNames) {
            int idx = name.indexOf(':');
            // This skips names without a colon and names that start with one, such as ":x", which
            // has no module.
            if (idx <= 0) {
                continue;
            }
            String module = name.substring(0, idx);
            // A null module name keeps the fields of every module.
            if (moduleName == null || moduleName.equals(module)) {
                // The split is at the first colon: "Query1:name" gives module Query1 and field
                // name, and "a:b:c" gives module a and field "b:c".
                result.add(new ModuleVariable(module, name.substring(idx + 1)));
            }
        }
        return result;
    }

    @Override
    public void accept(PromptItemVisitor visitor) {
        visitor.visitMultiLanguageMenuItem(this);
    }

    @Override
    public Object clone() {
        // Each part is copied after the shallow clone, so editing the copy leaves this item
        // untouched.
        MultiLanguagesMenuChoiceItem copy = (MultiLanguagesMenuChoiceItem) super.clone();
        copy.voiceValue = voiceValue == null ? null : (TTSPrompt) voiceValue.clone();
        copy.vivrValue = vivrValue == null ? null : (VivrPrompt) vivrValue.clone();
        copy.textPrompt = textPrompt == null ? null : (SimpleTextPromptItem) textPrompt.clone();
        copy.thumbnail = thumbnail == null ? null : new MenuModuleData.Choice(thumbnail);
        return copy;
    }
}
