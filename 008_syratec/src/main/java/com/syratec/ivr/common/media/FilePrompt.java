package com.syratec.ivr.common.media;

import com.syratec.util.NASFile;

import java.util.Collection;
import java.util.Collections;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Plays a recorded file. At run time a file on the NAS may be put in its place (a recording the
 * caller has just made); that file wins over the prompt data.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class FilePrompt extends PromptItem {

    private static final long serialVersionUID = 1L;

    private FilePromptData promptData;

    /**
     * Being transient, the NAS file is neither serialized nor bound by JAXB. A deserialized prompt
     * plays from its prompt data.
     */
    private transient NASFile nasFile;

    public FilePrompt() {
    }

    public FilePrompt(FilePromptData promptData) {
        this.promptData = promptData;
    }

    public FilePromptData getPromptData() {
        return promptData;
    }

    /**
     * The id of the selected domain prompt; null when the file comes from a variable.
     */
    public Long getPromptId() {
        // Null also when there is no data or no prompt is set.
        return promptData == null || !promptData.isPromptSelected() || promptData.getPrompt() == null
                ? null : promptData.getPrompt().getId();
    }

    public NASFile getNasFile() {
        return nasFile;
    }

    public void setNASFile(NASFile nasFile) {
        this.nasFile = nasFile;
    }

    @Override
    public Collection<String> getVariablesInUse() {
        // Only the variable choice reads a variable; a selected prompt reads none.
        if (promptData != null && !promptData.isPromptSelected() && promptData.getPromptVariableName() != null) {
            return Collections.singletonList(promptData.getPromptVariableName());
        }
        return Collections.emptyList();
    }

    @Override
    public void accept(PromptItemVisitor visitor) {
        visitor.visitFilePrompt(this);
    }

    @Override
    public Object clone() {
        // The shallow copy shares the NAS file. The prompt data is copied so edits to the copy
        // leave this one alone.
        FilePrompt copy = (FilePrompt) super.clone();
        copy.promptData = promptData == null ? null : new FilePromptData(promptData);
        return copy;
    }

    @Override
    public String toString() {
        // The NAS file is shown when present, since it is what plays.
        return "FilePrompt{" + (nasFile != null ? "file=" + nasFile : String.valueOf(promptData)) + "}";
    }
}
