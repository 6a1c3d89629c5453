package com.syratec.ivr.common.media;

import com.syratec.inf.interfaces.NamedObject;
import com.syratec.util.GUIDGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import lombok.Generated;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class MultiLanguagesPrompt implements NamedObject {
    
    @XmlID
    protected String promptId;
    
    protected String name;
    
    protected String description;
    
    protected MultiLanguagesPromptType type = MultiLanguagesPromptType.AUDIO;
    
    @XmlJavaTypeAdapter(PromptMapXMLAdapter.class)
    protected Map<String, ArrayList<PromptItem>> prompts = new TreeMap<String, ArrayList<PromptItem>>();

    protected String defaultLanguage = "en-US";

    protected boolean isPersistent;

    public MultiLanguagesPrompt() {
    }

    public MultiLanguagesPrompt(String name) {
        this(name, false);
    }
    
    public MultiLanguagesPrompt(String name, boolean isPersistent) {
        promptId = GUIDGenerator.getSingleton().createGUID();
        this.name = name;
        this.isPersistent = isPersistent;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    
    public String getName() {
        return name;
    }

    
    public String getDescription() {
        return description;
    }

    
    public void setDescription(String description) {
        this.description = description;
    }

    
    public MultiLanguagesPromptType getType() {
        return type;
    }

    
    public void setType(MultiLanguagesPromptType type) {
        this.type = type;
    }
    
    public void setDefaultLanguage(String language) {
        defaultLanguage = language;
    }
    
    public String getDefaultLanguage() {
        return defaultLanguage;
    }
    
    public Collection<String> getAllLanguages() {
        return prompts.keySet();
    }

    public boolean isPersistent(){
        return isPersistent;
    }

    public void setPersistent(boolean isPersistent){
        this.isPersistent = isPersistent;
    }

    public void addPromptItem(String language, PromptItem item) {
        if (!prompts.containsKey(language)) {
            prompts.put(language, new ArrayList<>());
        }
        
        prompts.get(language).add(item);
    }

    public List<PromptItem> getPrompts(String language) {
        List<PromptItem> list = prompts.get(language);
        if (list == null) {
            list = new ArrayList<PromptItem>();
            prompts.put(language, (ArrayList<PromptItem>) list);
        }

        return list;
    }
    
    public boolean hasLanguage(String language) {
        return (prompts.get(language) != null && !prompts.get(language).isEmpty());
    }
    
    public List<PromptItem> getForLanguageOrDefault(String language) {
        if (hasLanguage(language)) {
            return prompts.get(language);
        }
        
        if (prompts.containsKey(defaultLanguage)) {
            return prompts.get(defaultLanguage);
        }
        
        throw new IllegalStateException("Prompt must have default language items at least");
    }
    
    public void validate() throws MultiLanguagesException {
        if (!prompts.containsKey(defaultLanguage)) {
            throw new MultiLanguagesException("Default language is invalid");
        }
        
        if (prompts.get(defaultLanguage) == null || prompts.get(defaultLanguage).isEmpty()) {
            throw new MultiLanguagesException("Prompt doesn't have items for default language");
        }
    }

    public MultiLanguagesPrompt getCopy() {
        MultiLanguagesPrompt clone = new MultiLanguagesPrompt(name);
        copyFields(clone);
        return clone;
    }

    protected MultiLanguagesPrompt copyFields(MultiLanguagesPrompt clone) {
        clone.defaultLanguage = defaultLanguage;
        clone.type = type;
        clone.promptId = promptId;
        clone.description = description;
        
        for (Map.Entry<String, ArrayList<PromptItem>> entry : prompts.entrySet()) {
            ArrayList<PromptItem> items = new ArrayList<>();
            if (entry.getValue() != null) {
                for (PromptItem item : entry.getValue()) {
                    items.add((PromptItem)item.clone());
                }
            }

            clone.prompts.put(entry.getKey(), items);
        }

        return clone;
    }

    
    public String getPromptId() {
        return promptId;
    }

    @Override
    @Generated
    public String toString() {
        return "MultiLanguagesPrompt(promptId=" + getPromptId() + ", name=" + getName() + ", description="
                + getDescription() + ", type=" + getType() + ", defaultLanguage=" + getDefaultLanguage()
                + ", isPersistent=" + isPersistent() + ")";
    }

}
