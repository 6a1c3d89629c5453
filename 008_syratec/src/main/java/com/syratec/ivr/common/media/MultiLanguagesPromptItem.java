/*
 * A prompt item that refers to a multi-language prompt only by its string id. It reads no script
 * variables, and the visitor decides how that id is played.
 */
package com.syratec.ivr.common.media;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Plays a multi-language prompt of the script (by its id) in the caller's language.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class MultiLanguagesPromptItem extends PromptItem {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null after the no-argument constructor; CompoundPrompt.isMultiLanguagePromptUsed
     * compares against this id.
     */
    private String promptId;

    public MultiLanguagesPromptItem() {
    }

    public MultiLanguagesPromptItem(String promptId) {
        this.promptId = promptId;
    }

    public String getPromptId() {
        return promptId;
    }

    @Override
    public void accept(PromptItemVisitor visitor) {
        visitor.visitMultiLanguagePrompt(this);
    }

    @Override
    public String toString() {
        return "MultiLanguagesPromptItem{" + promptId + "}";
    }
}
