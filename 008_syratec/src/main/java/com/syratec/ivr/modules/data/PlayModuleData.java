/*
 * Play module settings reuse every field of ModuleData. validate adds one rule: it refuses a null
 * or empty prompt, and only then runs the base check of prompt variables.
 */
package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.ModuleDataException;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Settings of a Play module: the prompt it plays.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class PlayModuleData extends ModuleData {

    private static final long serialVersionUID = 1L;

    public PlayModuleData() {
    }

    public PlayModuleData(PlayModuleData other) {
        super(other);
    }

    /**
     * A Play module must have something to play.
     */
    @Override
    public void validate(IVRScript owner) throws ModuleDataException {
        // Order matters here. The base check skips a null prompt, so without this test a Play
        // module with nothing to play would pass validation.
        if (prompt == null || prompt.getPromptSize() == 0) {
            throw new NoPromptSelectedException();
        }
        super.validate(owner);
    }

    public static class NoPromptSelectedException extends ModuleDataException {
        private static final long serialVersionUID = 1L;
    }

    @Override
    public String toString() {
        // Only the prompt is shown.
        return "prompt=" + prompt;
    }
}
