/*
 * Describes one row of a campaign's schedule: which script runs, or which domain schedule chooses
 * it, the values given to the script's variables, the interval when the row applies, and the
 * channel, feature and page-look settings. The entry keeps no time zone of its own; it stores the
 * zone in its TimeInterval, and setInterval carries the zone over to a replacement interval. When
 * domainScheduleId is set, getUsedIvrScriptId resolves the script through a lookup of domain
 * schedules. mapNameToId rebinds scriptId from scriptName. IvrSchedule sets the zone and the
 * autodial flag on each entry it holds.
 */
package com.syratec.ivr.scheduler;

import com.syratec.ivr.scheduler.domain.DomainScheduleValue;
import com.syratec.ivr.variables.Value;
import com.syratec.util.Getter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An entry of the IVR schedule of a campaign: the script that runs at the hours of the entry, with
 * the values passed to its variables (or a domain schedule that picks the script by its own
 * events), the channels the entry serves and, for the visual IVR, the features and look of the
 * page.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class ScheduleEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Used by getUsedIvrScriptId only when domainScheduleId is null; otherwise the script comes
     * from the domain schedule.
     */
    private Long scriptId;

    /**
     * Key that mapNameToId uses to look up scriptId.
     */
    private String scriptName;

    /**
     * A non-null id puts the entry in domain schedule mode.
     */
    private Long domainScheduleId;

    /**
     * Values for the script's variables, keyed by variable name; setParameters turns null into an
     * empty map.
     */
    private HashMap<String, Value> parameters = new HashMap<String, Value>();

    @XmlElementRef
    private TimeInterval interval = new TimeInterval();

    /**
     * Copied from the schedule by IvrSchedule.addEntry and IvrSchedule.setAutodial.
     */
    private boolean autodial;

    /**
     * Voice is the only channel on by default; every other channel and feature flag starts off.
     */
    private boolean voiceChannelEnabled = true;
    private boolean visualChannelEnabled;
    private boolean chatChannelEnabled;
    private boolean emailChannelEnabled;
    private boolean smsChannelEnabled;
    private boolean caseChannelEnabled;
    private boolean chatOnline3rdPartyEnabled;
    private boolean emailOffline3rdPartyEnabled;

    private boolean callbackEnabled;
    private boolean chatEnabled;
    private boolean videoEnabled;
    private boolean sentimentFeedbackEnabled;
    private boolean emailEnabled;
    /**
     * Defaults: theme "a", xFrameOption DENY with an empty URL, and xFrameOptions off.
     */
    private String cssTheme = "a";
    private long cssId;
    private boolean xFrameOptions;
    private XFrameOption xFrameOption = XFrameOption.DENY;
    private String xFrameOptionUrl = "";

    public ScheduleEntry() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getScriptId() {
        return scriptId;
    }

    public void setScriptId(Long scriptId) {
        this.scriptId = scriptId;
    }

    public String getScriptName() {
        return scriptName;
    }

    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }

    public Long getDomainScheduleId() {
        return domainScheduleId;
    }

    public void setDomainScheduleId(Long domainScheduleId) {
        this.domainScheduleId = domainScheduleId;
    }

    /**
     * Whether the entry hands the choice of script to a domain schedule.
     */
    public boolean isDomainSchedule() {
        return domainScheduleId != null;
    }

    /**
     * The script the entry runs: its own, or the one of its domain schedule; null when the domain
     * schedule cannot be found.
     */
    public Long getUsedIvrScriptId(Getter<Long, DomainScheduleValue> domainSchedules) {
        if (isDomainSchedule()) {
            DomainScheduleValue schedule = domainSchedules.get(domainScheduleId);
            // A missing domain schedule gives null, which IvrSchedule.checkArgumentsMatch treats
            // as matching no script id.
            return schedule == null ? null : schedule.getScriptId();
        }
        return scriptId;
    }

    /**
     * Finds the id of the entry's script by its name (after scripts were moved between databases).
     */
    public void mapNameToId(Map<String, Long> scriptIdsByName) {
        // An unknown or null name leaves scriptId null, so getUsedIvrScriptId returns null for an
        // entry without a domain schedule.
        scriptId = scriptName == null ? null : scriptIdsByName.get(scriptName);
    }

    public Map<String, Value> getParameters() {
        // Returns the live map, not a copy, so changes through it change the entry.
        return parameters;
    }

    public void setParameters(Map<String, Value> parameters) {
        // Copies the map, so later changes to the caller's map do not reach the entry; null
        // becomes an empty map.
        this.parameters = parameters == null ? new HashMap<String, Value>() : new HashMap<String, Value>(parameters);
    }

    public TimeInterval getInterval() {
        return interval;
    }

    public void setInterval(TimeInterval interval) {
        // The zone is read from the old interval before it is replaced and is then given to the
        // new one, so swapping intervals keeps the zone the schedule set. With no old interval,
        // the new one keeps its own zone.
        TimeZone timeZone = getTimeZone();
        this.interval = interval;
        if (interval != null && timeZone != null) {
            interval.setTimeZone(timeZone);
        }
    }

    /**
     * The time zone the hours of the entry are read in.
     */
    public TimeZone getTimeZone() {
        // Null when there is no interval, since the zone is stored only inside it.
        return interval == null ? null : interval.getTimeZone();
    }

    public void setTimeZone(TimeZone timeZone) {
        // With no interval the zone is dropped, and a later setInterval will not see it.
        if (interval != null) {
            interval.setTimeZone(timeZone);
        }
    }

    /**
     * Whether the entry belongs to an outbound (autodial) campaign, whose calls the IVR places.
     */
    public boolean isAutodial() {
        return autodial;
    }

    public void setAutodial(boolean autodial) {
        this.autodial = autodial;
    }

    public boolean isVoiceChannelEnabled() {
        return voiceChannelEnabled;
    }

    public void setVoiceChannelEnabled(boolean voiceChannelEnabled) {
        this.voiceChannelEnabled = voiceChannelEnabled;
    }

    public boolean isVisualChannelEnabled() {
        return visualChannelEnabled;
    }

    public void setVisualChannelEnabled(boolean visualChannelEnabled) {
        this.visualChannelEnabled = visualChannelEnabled;
    }

    public boolean isChatChannelEnabled() {
        return chatChannelEnabled;
    }

    public void setChatChannelEnabled(boolean chatChannelEnabled) {
        this.chatChannelEnabled = chatChannelEnabled;
    }

    public boolean isEmailChannelEnabled() {
        return emailChannelEnabled;
    }

    public void setEmailChannelEnabled(boolean emailChannelEnabled) {
        this.emailChannelEnabled = emailChannelEnabled;
    }

    public boolean isSmsChannelEnabled() {
        return smsChannelEnabled;
    }

    public void setSmsChannelEnabled(boolean smsChannelEnabled) {
        this.smsChannelEnabled = smsChannelEnabled;
    }

    public boolean isCaseChannelEnabled() {
        return caseChannelEnabled;
    }

    public void setCaseChannelEnabled(boolean caseChannelEnabled) {
        this.caseChannelEnabled = caseChannelEnabled;
    }

    public boolean isChatOnline3rdPartyEnabled() {
        return chatOnline3rdPartyEnabled;
    }

    public void setChatOnline3rdPartyEnabled(boolean chatOnline3rdPartyEnabled) {
        this.chatOnline3rdPartyEnabled = chatOnline3rdPartyEnabled;
    }

    public boolean isEmailOffline3rdPartyEnabled() {
        return emailOffline3rdPartyEnabled;
    }

    public void setEmailOffline3rdPartyEnabled(boolean emailOffline3rdPartyEnabled) {
        this.emailOffline3rdPartyEnabled = emailOffline3rdPartyEnabled;
    }

    public boolean isCallbackEnabled() {
        return callbackEnabled;
    }

    public void setCallbackEnabled(boolean callbackEnabled) {
        this.callbackEnabled = callbackEnabled;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean isSentimentFeedbackEnabled() {
        return sentimentFeedbackEnabled;
    }

    public void setSentimentFeedbackEnabled(boolean sentimentFeedbackEnabled) {
        this.sentimentFeedbackEnabled = sentimentFeedbackEnabled;
    }

    public boolean isEmailEnabled() {
        return emailEnabled;
    }

    public void setEmailEnabled(boolean emailEnabled) {
        this.emailEnabled = emailEnabled;
    }

    public String getCssTheme() {
        return cssTheme;
    }

    public void setCssTheme(String cssTheme) {
        this.cssTheme = cssTheme;
    }

    public long getCssId() {
        return cssId;
    }

    public void setCssId(long cssId) {
        this.cssId = cssId;
    }

    public boolean isxFrameOptions() {
        return xFrameOptions;
    }

    public void setxFrameOptions(boolean xFrameOptions) {
        this.xFrameOptions = xFrameOptions;
    }

    public XFrameOption getxFrameOption() {
        return xFrameOption;
    }

    public void setxFrameOption(XFrameOption xFrameOption) {
        this.xFrameOption = xFrameOption;
    }

    public String getxFrameOptionUrl() {
        return xFrameOptionUrl;
    }

    public void setxFrameOptionUrl(String xFrameOptionUrl) {
        this.xFrameOptionUrl = xFrameOptionUrl;
    }

    @Override
    public String toString() {
        // Lists only the name and the script and domain schedule ids; channels, interval and
        // parameters are left out.
        return "ScheduleEntry{name=" + name + ", scriptId=" + scriptId + ", scriptName=" + scriptName
                + ", domainScheduleId=" + domainScheduleId + "}";
    }
}
