/*
 * Holds where a file prompt's recording comes from: either a domain prompt object or the name of a
 * script variable. The constructor used picks the mode, and promptSelected says which field
 * counts. The copy constructor lets FilePrompt clone its data so the copy can be changed on its
 * own.
 */
package com.syratec.ivr.common.media;

import com.syratec.ivr.common.ExternalObject;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Which recording a file prompt plays: a prompt of the domain, or the file named by a script
 * variable. A prompt may also stand for the message the caller has just recorded.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FilePromptData implements Serializable {

    private static final long serialVersionUID = 1L;

    private ExternalObject prompt;
    private String promptVariableName;
    /**
     * True only after the constructor taking a prompt; FilePrompt and toString read just the field
     * this flag selects.
     */
    private boolean promptSelected;
    private boolean recordedMessage;

    public FilePromptData() {
    }

    public FilePromptData(ExternalObject prompt) {
        this.prompt = prompt;
        this.promptSelected = true;
    }

    public FilePromptData(String promptVariableName) {
        this.promptVariableName = promptVariableName;
        this.promptSelected = false;
    }

    public FilePromptData(FilePromptData other) {
        // Builds a new ExternalObject rather than sharing the other's reference; the variable name
        // is an immutable string and is shared.
        this.prompt = other.prompt == null ? null : new ExternalObject(other.prompt);
        this.promptVariableName = other.promptVariableName;
        this.promptSelected = other.promptSelected;
        this.recordedMessage = other.recordedMessage;
    }

    public ExternalObject getPrompt() {
        return prompt;
    }

    public String getPromptVariableName() {
        return promptVariableName;
    }

    public boolean isPromptSelected() {
        return promptSelected;
    }

    public boolean isRecordedMessage() {
        return recordedMessage;
    }

    public void setRecordedMessage(boolean recordedMessage) {
        this.recordedMessage = recordedMessage;
    }

    @Override
    public String toString() {
        // For example, data built from the variable "greeting" prints "var:greeting".
        return promptSelected ? "prompt:" + prompt : "var:" + promptVariableName;
    }
}
