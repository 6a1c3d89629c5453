package com.syratec.telecom;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.io.Serializable;

/**
 * What to dial: the number and the ANI (caller id) to show, whether to analyze the answer (and how
 * finely), the call id, the dial timeout and the wait for an answering machine beep (ms), with the
 * SIP headers and the call context (domain, campaign, agent, transfer) the network needs.
 */
public class DialParams implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Why a transferred call is dialed; sent to the carrier as the diversion of the call. */
    public static class TransferInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        public enum TransferReason {
            FORWARD,
            AGENT_TRANSFER,
            CAMPAIGN_TRANSFER
        }

        private final String dnis;
        private final TransferReason reason;

        public TransferInfo(String dnis, TransferReason reason) {
            this.dnis = dnis;
            this.reason = reason;
        }

        /** The number the call was first made to. */
        public String getDnis() {
            return dnis;
        }

        public TransferReason getReason() {
            return reason;
        }

        @Override
        public String toString() {
            return "TransferInfo[" + dnis + ", " + reason + "]";
        }
    }

    private String number;
    private String ani;
    private boolean analyze;
    private int analyzeLevel;
    private String callId;
    private int timeoutMS;
    private int waitTimeAMTone;
    private boolean recordAnalyze;
    /**
     * LinkedListMultimap keeps the headers in the order added and lets one header name carry
     * several values.
     */
    private Multimap<String, String> sipHeaders = LinkedListMultimap.create();
    private String otgName;
    private String callerIdName;
    private Long domainId;
    private Long campaignId;
    private Long agentId;
    private SBCInfo sbcInfo;
    private TransferInfo transferInfo;
    /**
     * Transient: it is not serialized, so a deserialized copy has no paired channel.
     */
    private transient Channel pairedChannel;

    /** A dial to the station of a user: the number is the user id. */
    public DialParams(Long userId) {
        // A null user id gives a null number.
        this.number = userId == null ? null : String.valueOf(userId);
    }

    public DialParams(String number, String ani, int timeoutMS) {
        // No analysis, no call id and no wait for an answering machine beep.
        this(number, ani, false, 0, null, timeoutMS);
    }

    public DialParams(String number, String ani, boolean analyze, int analyzeLevel, String callId, int timeoutMS) {
        this(number, ani, analyze, analyzeLevel, callId, timeoutMS, 0);
    }

    public DialParams(String number, String ani, boolean analyze, int analyzeLevel, String callId, int timeoutMS,
            int waitTimeAMTone) {
        this.number = number;
        this.ani = ani;
        this.analyze = analyze;
        this.analyzeLevel = analyzeLevel;
        this.callId = callId;
        this.timeoutMS = timeoutMS;
        this.waitTimeAMTone = waitTimeAMTone;
    }

    /** A copy, with its own SIP header map. */
    public DialParams(DialParams other) {
        this.number = other.number;
        this.ani = other.ani;
        this.analyze = other.analyze;
        this.analyzeLevel = other.analyzeLevel;
        this.callId = other.callId;
        this.timeoutMS = other.timeoutMS;
        this.waitTimeAMTone = other.waitTimeAMTone;
        this.recordAnalyze = other.recordAnalyze;
        // A copy of its own, so headers added to the copy do not reach the original;
        // getSipHeaders() turns a null map into an empty one.
        this.sipHeaders = LinkedListMultimap.create(other.getSipHeaders());
        this.otgName = other.otgName;
        this.callerIdName = other.callerIdName;
        this.domainId = other.domainId;
        this.campaignId = other.campaignId;
        this.agentId = other.agentId;
        // SBC info, transfer info and the paired channel are shared with the original, not copied.
        this.sbcInfo = other.sbcInfo;
        this.transferInfo = other.transferInfo;
        // Copied even though transient: only serialization drops it, not this constructor.
        this.pairedChannel = other.pairedChannel;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAni() {
        return ani;
    }

    public void setAni(String ani) {
        this.ani = ani;
    }

    public boolean getAnalyze() {
        return analyze;
    }

    /** Whether the answer is analyzed: asked for, at a level above 0. */
    public boolean isAnalyzeEnabled() {
        // analyze set with level 0 still means no analysis.
        return analyze && analyzeLevel > 0;
    }

    public int getAnalyzeLevel() {
        return analyzeLevel;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public int getTimeoutMS() {
        return timeoutMS;
    }

    public void setTimeoutMS(int timeoutMS) {
        this.timeoutMS = timeoutMS;
    }

    public int getWaitTimeAMTone() {
        return waitTimeAMTone;
    }

    /** Whether the audio of the analysis is recorded (for debugging answering machine detection). */
    public void setRecordAnalyze(boolean recordAnalyze) {
        this.recordAnalyze = recordAnalyze;
    }

    /** The SIP headers to send; never null. */
    public Multimap<String, String> getSipHeaders() {
        // The field is null after setSipHeaders(null); a fresh empty map takes its place on the
        // next read.
        if (sipHeaders == null) {
            sipHeaders = LinkedListMultimap.create();
        }
        return sipHeaders;
    }

    public void setSipHeaders(Multimap<String, String> sipHeaders) {
        // Keeps the given map itself: later changes to it show here, and the copy constructor
        // copies it.
        this.sipHeaders = sipHeaders;
    }

    /** The outbound trunk group to dial through. */
    public String getOtgName() {
        return otgName;
    }

    public void setOtgName(String otgName) {
        this.otgName = otgName;
    }

    public String getCallerIdName() {
        return callerIdName;
    }

    public void setCallerIdName(String callerIdName) {
        this.callerIdName = callerIdName;
    }

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public Long getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(Long campaignId) {
        this.campaignId = campaignId;
    }

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    public SBCInfo getSBCInfo() {
        return sbcInfo;
    }

    public void setSBCInfo(SBCInfo sbcInfo) {
        this.sbcInfo = sbcInfo;
    }

    public TransferInfo getTransferInfo() {
        return transferInfo;
    }

    public void setTransferInfo(TransferInfo transferInfo) {
        this.transferInfo = transferInfo;
    }

    /** The channel the dialed call is to be bridged to; it stays on this host. */
    public Channel getPairedChannel() {
        return pairedChannel;
    }

    public void setPairedChannel(Channel pairedChannel) {
        this.pairedChannel = pairedChannel;
    }

    @Override
    public String toString() {
        // Headers, ids and transfer info are left out.
        return "DialParams[number=" + number + ", ani=" + ani + ", analyze=" + analyze + "/" + analyzeLevel + ", callId="
                + callId + ", timeout=" + timeoutMS + "]";
    }
}
