/*
 * Holds a snapshot of one campaign: fixed id and name, plus mutable run state with its start time,
 * mode, dial profile, system message with its time, flag bits and a list marker. The copy
 * constructor makes its own Date, so changing a copy's state start leaves the source alone.
 * getType reads the flag bits through the three is-methods in a fixed order, so when several type
 * bits are set the first match wins.
 */
package com.syratec.cc.interfaces;

import com.syratec.util.FlagsUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * State of a campaign as published to supervisors: its run state and since when, mode, dial
 * profile, last system message and type. The type is given by the campaign flags: bit 27
 * outbound, bit 19 inbound, bit 28 autodial.
 */
public class CampaignStateValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Type codes returned by getType; -1 is returned when none applies.
     */
    private static final int OUTBOUND = 0;
    private static final int INBOUND = 1;
    private static final int AUTODIAL = 2;

    /**
     * Bit positions in flags, tested through FlagsUtil; not the same numbers as the type codes
     * above.
     */
    private static final int OUTBOUND_FLAG = 27;
    private static final int INBOUND_FLAG = 19;
    private static final int AUTODIAL_FLAG = 28;

    private final Long campaignId;
    private final String campaignName;
    private int state;
    private Date stateStart;
    private int mode;
    private Long profileId;
    private String sysMsg;
    private Long sysMsgTime;
    private long flags;
    private boolean hasNonEmptyLists;

    public CampaignStateValue(Long campaignId, String campaignName) {
        this.campaignId = campaignId;
        this.campaignName = campaignName;
    }

    public CampaignStateValue(CampaignStateValue other) {
        this.campaignId = other.campaignId;
        this.campaignName = other.campaignName;
        this.state = other.state;
        // A fresh Date, because Date is mutable and sharing it would let one value change the
        // other's start time.
        this.stateStart = other.stateStart == null ? null : new Date(other.stateStart.getTime());
        this.mode = other.mode;
        this.profileId = other.profileId;
        this.sysMsg = other.sysMsg;
        this.sysMsgTime = other.sysMsgTime;
        this.flags = other.flags;
        this.hasNonEmptyLists = other.hasNonEmptyLists;
    }

    public Long getCampaignId() {
        return campaignId;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public int getState() {
        return state;
    }

    public Date getStateStart() {
        return stateStart;
    }

    /**
     * A negative since time means the start of the state is unknown.
     */
    public void setState(int state, long sinceTime) {
        this.state = state;
        // Example: setState(1, -1) records state 1 with a null start, while setState(1, 0) keeps
        // the epoch as the start.
        this.stateStart = sinceTime < 0 ? null : new Date(sinceTime);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Long getProfileId() {
        return profileId;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public String getSysMsg() {
        return sysMsg;
    }

    public Long getSysMsgTime() {
        return sysMsgTime;
    }

    /**
     * Message and its time are always set together, so a new message never keeps the time of an
     * earlier one.
     */
    public void setSysMsg(String sysMsg, Long sysMsgTime) {
        this.sysMsg = sysMsg;
        this.sysMsgTime = sysMsgTime;
    }

    public long getFlags() {
        return flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    public void setHasNonEmptyLists(boolean hasNonEmptyLists) {
        this.hasNonEmptyLists = hasNonEmptyLists;
    }

    public boolean isOutbound() {
        return FlagsUtil.isSet(flags, OUTBOUND_FLAG);
    }

    public boolean isInbound() {
        return FlagsUtil.isSet(flags, INBOUND_FLAG);
    }

    public boolean isAutodial() {
        return FlagsUtil.isSet(flags, AUTODIAL_FLAG);
    }

    /**
     * 0 outbound, 1 inbound, 2 autodial; -1 when no type flag is set.
     */
    public int getType() {
        // Order settles overlaps: flags with both bit 27 and bit 19 set give outbound (0), and
        // inbound is reported only when bit 27 is clear.
        if (isOutbound()) {
            return OUTBOUND;
        }
        if (isInbound()) {
            return INBOUND;
        }
        if (isAutodial()) {
            return AUTODIAL;
        }
        return -1;
    }

    @Override
    public String toString() {
        // hasNonEmptyLists has no getter, so this text is the only place it shows; sysMsgTime is
        // left out.
        return "CampaignStateValue{campaignId=" + campaignId + ", name=" + campaignName + ", state=" + state
                + ", stateStart=" + stateStart + ", mode=" + mode + ", profileId=" + profileId + ", flags=" + flags
                + ", hasNonEmptyLists=" + hasNonEmptyLists + ", sysMsg=" + sysMsg + '}';
    }
}
