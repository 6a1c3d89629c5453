package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.ExternalObject;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * An announcement played to a caller waiting in the queue: the estimated wait time, or a prompt;
 * played once after the given pause (seconds) or again after every pause.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SkillTransferAnnouncementItem implements Serializable {

    /**
     * Bump this when the saved form changes; serialized copies with another value no longer load.
     */
    private static final long serialVersionUID = 1L;

    public enum AnnType {
        /** The estimated wait time. */
        EWT,
        /** A prompt of the domain. */
        PROMPT,
    }

    /**
     * By default an item is an enabled prompt played once, with no pause.
     */
    private AnnType annType = AnnType.PROMPT;
    private boolean enabled = true;
    private boolean loopped;
    /**
     * The pause in seconds before the item plays, and between plays when looped.
     */
    private int timeout;
    private ExternalObject prompt;

    public SkillTransferAnnouncementItem() {
    }

    public SkillTransferAnnouncementItem(AnnType annType, boolean enabled, boolean loopped, int timeout,
            ExternalObject prompt) {
        this.annType = annType;
        this.enabled = enabled;
        this.loopped = loopped;
        this.timeout = timeout;
        this.prompt = prompt;
    }

    public SkillTransferAnnouncementItem(SkillTransferAnnouncementItem other) {
        // The prompt gets its own copy, so changing the copy's prompt leaves the original alone.
        this(other.annType, other.enabled, other.loopped, other.timeout,
                other.prompt == null ? null : new ExternalObject(other.prompt));
    }

    public AnnType getAnnType() {
        return annType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLoopped() {
        return loopped;
    }

    public int getTimeout() {
        return timeout;
    }

    public ExternalObject getPrompt() {
        return prompt;
    }

    @Override
    public String toString() {
        // Only a prompt item shows its prompt, because a wait-time item plays none. For example,
        // "PROMPT(x) after 30 looped".
        return annType + (annType == AnnType.PROMPT ? "(" + prompt + ")" : "") + " after " + timeout
                + (loopped ? " looped" : "") + (enabled ? "" : " (off)");
    }
}
