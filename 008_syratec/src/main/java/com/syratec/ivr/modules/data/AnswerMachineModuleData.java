/*
 * Holds the answering machine detection settings and rejects a non-positive tone wait only when
 * waiting is on.
 */
package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.ModuleDataException;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Settings of the answering machine detection: whether to wait for the machine's tone before
 * going on, and for how long at most (milliseconds).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class AnswerMachineModuleData extends ModuleData {

    private static final long serialVersionUID = 1L;

    /**
     * Ten seconds, since the time is in milliseconds.
     */
    public static final int DEF_MAX_TONE_TIME = 10000;

    public boolean waitTone = true;

    public int maxToneTime = DEF_MAX_TONE_TIME;

    public AnswerMachineModuleData() {
    }

    public AnswerMachineModuleData(AnswerMachineModuleData other) {
        super(other);
        this.waitTone = other.waitTone;
        this.maxToneTime = other.maxToneTime;
    }

    @Override
    public void validate(IVRScript owner) throws ModuleDataException {
        super.validate(owner);
        // With waitTone false any maxToneTime passes, even zero; with waitTone true, a maxToneTime
        // of 0 or -1 is rejected.
        if (waitTone && maxToneTime <= 0) {
            throw new MaxToneTimeInvalidException();
        }
    }

    public static class MaxToneTimeInvalidException extends ModuleDataException {
        private static final long serialVersionUID = 1L;
    }

    @Override
    public String toString() {
        // Shows both settings, for example waitTone=true maxToneTime=10000 with the defaults.
        return "waitTone=" + waitTone + " maxToneTime=" + maxToneTime;
    }
}
