/*
 * Holds the per-execution settings for an IVR run: hold requestor, time zone, disposition setter,
 * voice-detection and ANI-pass-through flags, and campaign id. Every field is final and set only
 * in a constructor.
 */
package com.syratec.ivr.common;

import java.util.TimeZone;

public class IvrExecuteParams {
    private static final String RCSID = "$Id$";
    private final Object holdRequestor;
    private final TimeZone timeZone;
    private final DispositionSetter dispositionSetter;
    private final boolean voiceDetectionEnabled;
    private final boolean passContactsAniFor3rdPartyTransfer;
    private final Long campaignId;
    
    /**
     * campaignId is a boxed Long and is stored exactly as given, so it may be null.
     */
    public IvrExecuteParams(Object holdRequestor, TimeZone timeZone, DispositionSetter dispositionSetter, boolean voiceDetectionEnabled, boolean passContactAniFor3rdPartyTransfer, Long campaignId) {
        this.holdRequestor = holdRequestor;
        this.timeZone = timeZone;
        this.dispositionSetter = dispositionSetter;
        this.voiceDetectionEnabled = voiceDetectionEnabled;
        this.passContactsAniFor3rdPartyTransfer = passContactAniFor3rdPartyTransfer;
        this.campaignId = campaignId;
    }
    
    /**
     * Copies the field references rather than the objects behind them, so the copy shares the same
     * TimeZone, setter and requestor as the source.
     */
    public IvrExecuteParams(IvrExecuteParams params) {
        this.holdRequestor = params.getHoldRequestor();
        this.timeZone = params.getTimeZone();
        this.dispositionSetter = params.getDispositionSetter();
        this.voiceDetectionEnabled = params.isVoiceDetectionEnabled();
        // Reads the source's private fields directly, which works because both objects are of the
        // same class.
        this.passContactsAniFor3rdPartyTransfer = params.passContactsAniFor3rdPartyTransfer;
        this.campaignId = params.campaignId;
    }
    
    
    public Object getHoldRequestor() {
        return holdRequestor;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public DispositionSetter getDispositionSetter() {
        return dispositionSetter;
    }

    public boolean isVoiceDetectionEnabled() {
        return voiceDetectionEnabled;
    }

    public boolean isPassContactsAniFor3rdPartyTransfer() {
        return passContactsAniFor3rdPartyTransfer;
    }

    public Long getCampaignId() {
        return campaignId;
    }
}
