package com.syratec.ivr.common.media;

import com.syratec.inf.interfaces.IdObject;
import com.syratec.inf.interfaces.NamedObject;
import com.syratec.ivr.common.ExternalObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The prompt of a module: prompt items played one after another. The caller may interrupt an
 * interruptible prompt with a key; a TTS-enumerated prompt is read once for each choice of a menu.
 * When a prompt that must not fail cannot be played, the module takes its error branch.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class CompoundPrompt implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElementWrapper
    @XmlElementRef
    private List<PromptItem> items = new ArrayList<PromptItem>();

    private boolean interruptible;

    private boolean ttsEnumed;

    private boolean exitModuleOnException;

    public CompoundPrompt() {
    }

    public CompoundPrompt(boolean interruptible, boolean ttsEnumed) {
        this.interruptible = interruptible;
        this.ttsEnumed = ttsEnumed;
    }

    /**
     * The items, in play order; changes to the list change the prompt.
     */
    public List<PromptItem> getItems() {
        return items;
    }

    public void addItem(PromptItem item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }

    public int getPromptSize() {
        return items.size();
    }

    public boolean isInterruptible() {
        return interruptible;
    }

    public void setInterruptible(boolean interruptible) {
        this.interruptible = interruptible;
    }

    public boolean isTtsEnumed() {
        return ttsEnumed;
    }

    public void setTtsEnumed(boolean ttsEnumed) {
        this.ttsEnumed = ttsEnumed;
    }

    public boolean getExitModuleOnException() {
        return exitModuleOnException;
    }

    public void setExitModuleOnException(boolean exitModuleOnException) {
        this.exitModuleOnException = exitModuleOnException;
    }

    /**
     * A copy whose items are copies too, so the copy can be expanded or changed on its own.
     */
    public CompoundPrompt getDeepCopy() {
        CompoundPrompt copy = new CompoundPrompt(interruptible, ttsEnumed);
        // This flag is not a constructor argument; without this line the copy would lose it and
        // fall back to false.
        copy.exitModuleOnException = exitModuleOnException;
        for (PromptItem item : items) {
            // Null items stay null so positions match; every other item is cloned so the copy
            // shares no item.
            copy.items.add(item == null ? null : (PromptItem) item.clone());
        }
        return copy;
    }

    /**
     * The names of the variables the items read, each once.
     */
    public Collection<String> getVariablesInUse() {
        // Insertion order is kept, and a variable read by several items appears once.
        Set<String> result = new LinkedHashSet<String>();
        for (PromptItem item : items) {
            // Null items are skipped.
            if (item != null) {
                result.addAll(item.getVariablesInUse());
            }
        }
        return result;
    }

    /**
     * The domain prompts the file items play.
     */
    public Collection<ExternalObject> getExternalPrompts() {
        Collection<ExternalObject> result = new ArrayList<ExternalObject>();
        for (PromptItem item : items) {
            if (item instanceof FilePrompt) {
                FilePromptData data = ((FilePrompt) item).getPromptData();
                // Only a selected prompt counts; an item that takes its file from a variable has
                // no domain prompt.
                if (data != null && data.isPromptSelected() && data.getPrompt() != null) {
                    result.add(data.getPrompt());
                }
            }
        }
        return result;
    }

    /**
     * The ids of the domain prompts the file items play, each once.
     */
    public Collection<Long> getPromptIdsReferenced() {
        Set<Long> result = new LinkedHashSet<Long>();
        for (ExternalObject prompt : getExternalPrompts()) {
            // Prompts without an id are left out.
            if (prompt.getId() != null) {
                result.add(prompt.getId());
            }
        }
        return result;
    }

    /**
     * Whether a file item plays the given domain prompt.
     */
    public boolean checkIsObjectInUse(NamedObject object) {
        // An object without an id never counts as in use.
        if (!(object instanceof IdObject)) {
            return false;
        }
        Object id = ((IdObject<?>) object).getId();
        // The id set is rebuilt on each call. Matching uses equals against Long ids, so an id of
        // another type never matches.
        return id != null && getPromptIdsReferenced().contains(id);
    }

    /**
     * Whether an item plays the multi-language prompt with the given id.
     */
    public boolean isMultiLanguagePromptUsed(String promptId) {
        for (PromptItem item : items) {
            // A null prompt id matches nothing.
            if (item instanceof MultiLanguagesPromptItem
                    && promptId != null && promptId.equals(((MultiLanguagesPromptItem) item).getPromptId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // The TTS-enumerated and exit-on-exception flags are not shown.
        return "CompoundPrompt{items=" + items + ", interruptible=" + interruptible + "}";
    }
}
