/*
 * Immutable, serializable settings for digit collection: a timeout, flags for international
 * numbers and timeouts, the prompts to play, and two optional phone ids. Lombok @Data supplies
 * equals, hashCode and toString, while the getters written here take the place of the generated
 * ones. A null voicemail prompt means the voicemail option is off, which isQcbVoicemailEnabled
 * reports and getQcbVoicemailPrompt turns into an empty string.
 */
package com.syratec.cc.acd.impl;

import java.io.Serializable;

import lombok.Data;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Data
public final class CcrConfig implements Serializable {
    private final int wait4DigitTimeout;
    private final boolean allowInternational;
    private final boolean timeoutEnabled;
    @NotNull
    private final String menuIntroPrompt;
    @NotNull
    private final String menuCodaPrompt;
    @NotNull
    private final String inputPrompt;
    /**
     * Unannotated and nullable: null disables the voicemail option.
     */
    private final String qcbVoicemailPrompt;
    @NotNull
    private final String confirmationPrompt;
    @Nullable
    private final Long defaultPhoneCavId;
    @Nullable
    private final Long actualPhoneCavId;

    /**
     * Argument order differs from field order: the two phone ids come right after the timeout and
     * the two booleans come last, so callers must follow this list.
     */
    public CcrConfig(int wait4DigitTimeout,
                     @Nullable Long defaultPhoneCavId,
                     Long actualPhoneCavId,
                     @NotNull String menuIntroPrompt,
                     @NotNull String menuCodaPrompt,
                     @NotNull String inputPrompt,
                     String qcbVoicemailPrompt,
                     @NotNull String confirmationPrompt,
                     boolean allowInternational,
                     boolean timeoutEnabled) {

        this.wait4DigitTimeout = wait4DigitTimeout;
        this.allowInternational = allowInternational;
        this.timeoutEnabled = timeoutEnabled;
        this.menuIntroPrompt = menuIntroPrompt;
        this.menuCodaPrompt = menuCodaPrompt;
        this.inputPrompt = inputPrompt;
        this.qcbVoicemailPrompt = qcbVoicemailPrompt;
        this.confirmationPrompt = confirmationPrompt;
        this.defaultPhoneCavId = defaultPhoneCavId;
        this.actualPhoneCavId = actualPhoneCavId;
    }

    public int getWait4DigitTimeout() {
        return wait4DigitTimeout;
    }

    public boolean isAllowInternational() {
        return allowInternational;
    }

    public boolean isTimeoutEnabled() {
        return timeoutEnabled;
    }

    @Nullable
    public Long getDefaultPhoneCavId() {
        return defaultPhoneCavId;
    }

    @Nullable
    public Long getActualPhoneCavId() {
        return actualPhoneCavId;
    }

    @NotNull
    public String getMenuIntroPrompt() {
        return menuIntroPrompt;
    }

    @NotNull
    public String getMenuCodaPrompt() {
        return menuCodaPrompt;
    }

    @NotNull
    public String getInputPrompt() {
        return inputPrompt;
    }

    public boolean isQcbVoicemailEnabled() {
        return null != qcbVoicemailPrompt;
    }

    @NotNull
    public String getQcbVoicemailPrompt() {
        // Returns an empty string when the option is off, so callers never receive null.
        return (null != qcbVoicemailPrompt) ? qcbVoicemailPrompt : "";
    }

    @NotNull
    public String getConfirmationPrompt() {
        return confirmationPrompt;
    }
}
