package com.syratec.ivr.modules.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Settings of an Extension Transfer module: the key that ends the extension, the times (seconds)
 * of silence and of the whole input, and whether keys pressed before are thrown away.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class ExtensionTransferModuleData extends ModuleData {

    private static final long serialVersionUID = 1L;

    public String terminateDigit = "#";

    /**
     * These are seconds. They match GetDigitsModuleData.DEF_MAX_SILENCE and DEF_MAX_TIME but are
     * written out, so changing those constants leaves these at 5 and 15.
     */
    public int maxSilence = 5;

    public int maxTime = 15;

    /**
     * This defaults to false, unlike Get Digits, which clears earlier keys by default.
     */
    public boolean clearDigitBuffer;

    public ExtensionTransferModuleData() {
    }

    public ExtensionTransferModuleData(ExtensionTransferModuleData other) {
        super(other);
        this.terminateDigit = other.terminateDigit;
        this.maxSilence = other.maxSilence;
        this.maxTime = other.maxTime;
        this.clearDigitBuffer = other.clearDigitBuffer;
    }

    @Override
    public String toString() {
        return "terminateDigit=" + terminateDigit + " maxSilence=" + maxSilence + " maxTime=" + maxTime;
    }
}
