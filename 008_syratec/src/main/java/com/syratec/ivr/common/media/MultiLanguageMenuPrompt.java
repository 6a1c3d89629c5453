package com.syratec.ivr.common.media;

import com.syratec.ivr.common.Module;
import com.syratec.ivr.engine.MediaType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A menu choice of a script in several languages: one {@link MultiLanguagesMenuChoiceItem} per
 * language. A choice may be filled from the results of one module (a Query, System Info or Lookup
 * CRM Record), one menu entry per record.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class MultiLanguageMenuPrompt extends MultiLanguagesPrompt {

    @XmlIDREF
    private Module module;

    public MultiLanguageMenuPrompt() {
        // Both constructors set the type; any new constructor must set it too.
        type = MultiLanguagesPromptType.MENU_ITEM;
    }

    public MultiLanguageMenuPrompt(String name) {
        super(name);
        type = MultiLanguagesPromptType.MENU_ITEM;
    }

    public Module getModule() {
        return module;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    /**
     * The choice for the language; null when the language has none.
     */
    public MultiLanguagesMenuChoiceItem getMenuPromptForLanguage(String language) {
        List<PromptItem> items = prompts.get(language);
        if (items != null) {
            for (PromptItem item : items) {
                // The first choice item of the language wins; any later ones are ignored.
                if (item instanceof MultiLanguagesMenuChoiceItem) {
                    return (MultiLanguagesMenuChoiceItem) item;
                }
            }
        }
        return null;
    }

    /**
     * The choice for the language when it has something for the medium, else the choice of the
     * default language.
     */
    public MultiLanguagesMenuChoiceItem getMenuPromptForLanguageOrDefault(String language, MediaType mediaType) {
        MultiLanguagesMenuChoiceItem choice = getMenuPromptForLanguage(language);
        // Fall back when the language has no choice or its choice lacks this medium.
        if (choice != null && hasChoiceFor(choice, mediaType)) {
            return choice;
        }
        MultiLanguagesMenuChoiceItem defaultChoice = getMenuPromptForLanguage(defaultLanguage);
        // The default choice is returned even if it also lacks the medium. With no default, the
        // language's own choice is returned, which may be null.
        return defaultChoice != null ? defaultChoice : choice;
    }

    /**
     * The module fields the choice of the language reads on the given medium.
     */
    public Set<ModuleVariable> getModuleVariablesUsedFor(MediaType mediaType, String language) {
        MultiLanguagesMenuChoiceItem choice = getMenuPromptForLanguage(language);
        if (choice == null || module == null) {
            return Collections.emptySet();
        }
        // A null medium throws NullPointerException here.
        switch (mediaType) {
            case VOICE:
                return choice.getModuleVariablesUsedInVoicePrompt(module.getModuleName());
            // A visual page reads no module fields.
            case VISUAL:
                return Collections.emptySet();
            // Every other medium reads the written text.
            default:
                return choice.getModuleVariablesUsedInTextPrompt(module.getModuleName());
        }
    }

    /**
     * The module fields every language of the choice reads.
     */
    public Set<ModuleVariable> getAllModuleVariables() {
        Set<ModuleVariable> result = new LinkedHashSet<ModuleVariable>();
        if (module == null) {
            return result;
        }
        // Only the spoken and written texts are collected; the visual value is not.
        for (String language : getAllLanguages()) {
            MultiLanguagesMenuChoiceItem choice = getMenuPromptForLanguage(language);
            if (choice != null) {
                result.addAll(choice.getModuleVariablesUsedInVoicePrompt(module.getModuleName()));
                result.addAll(choice.getModuleVariablesUsedInTextPrompt(module.getModuleName()));
            }
        }
        return result;
    }

    /**
     * The names of the modules the choice reads.
     */
    public Collection<String> getUsedModulesNames() {
        Collection<String> result = new ArrayList<String>();
        if (module != null) {
            result.add(module.getModuleName());
        }
        return result;
    }

    @Override
    public MultiLanguagesPrompt getCopy() {
        // The name goes through the constructor, and the remaining shared fields through
        // copyFields.
        MultiLanguageMenuPrompt clone = new MultiLanguageMenuPrompt(name);
        copyFields(clone);
        // The module is shared, not copied, so the copy keeps referring to the same module.
        clone.module = module;
        return clone;
    }

    private static boolean hasChoiceFor(MultiLanguagesMenuChoiceItem choice, MediaType mediaType) {
        // Any medium other than voice and visual counts as text.
        switch (mediaType) {
            case VOICE:
                return choice.hasVoiceChoice();
            case VISUAL:
                return choice.hasVivrChoice();
            default:
                return choice.hasTextChoice();
        }
    }
}
