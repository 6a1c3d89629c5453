package com.syratec.ivr.common.media;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * One part of a prompt: a recorded file, a pause, spoken text, a multi-language prompt, or an item
 * shown on a visual or text channel.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({FilePrompt.class, PausePrompt.class, TTSPrompt.class, MultiLanguagesPromptItem.class,
        MultiLanguagesMenuChoiceItem.class, VivrPrompt.class, SimpleTextPromptItem.class, ImagePrompt.class})
public abstract class PromptItem implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    // A new kind of item must be listed in XmlSeeAlso above to be read from XML, and needs its own
    // visitor method.
    public abstract void accept(PromptItemVisitor visitor);

    /**
     * The names of the script variables the item reads when it is played.
     */
    public Collection<String> getVariablesInUse() {
        return Collections.emptyList();
    }

    /**
     * A copy that can be changed without changing this item.
     */
    @Override
    public Object clone() {
        try {
            // Object.clone copies fields shallowly, so a subclass holding mutable or derived state
            // must copy or reset it, as TTSPrompt does.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }
}
