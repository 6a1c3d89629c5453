/*
 * Turns real-time RTP statistics for one call leg into a quality index and tells the agent when
 * that index changes. Local and remote callbacks fill the same pending RtpQualityInfo, and
 * calculateAndSendIndex rates the pair once both sides are present. A changed rating becomes
 * lastQualityInfo, is sent to the agent through the service's task executor, and is set as the CDR
 * participant's QOS. Every rating also feeds a running average and a worst-case record, which are
 * logged when average remote statistics arrive.
 */
package com.syratec.cc.spi;

import com.syratec.cc.interfaces.RtpQualityInfo;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.telecom.interfaces.RtpQualityStatsListener;

import org.jboss.logging.Logger;

public class RtpQualityListenerImpl implements RtpQualityStatsListener {
    private final String legID;
    /**
     * Supplied by the constructor rather than a static logger, so output goes to the caller's
     * logger.
     */
    protected Logger log = null;
    protected final Long userID;
    protected final CallCenterService ccs;
    /**
     * Holds the last rating sent to the agent. A -1 index here makes the next rating always be
     * sent.
     */
    protected RtpQualityInfo lastQualityInfo = new RtpQualityInfo();
    /**
     * Holds the pending sample. Each side's callback overwrites only its own half, so the object
     * keeps the latest local and remote values until a changed rating is sent and a new object
     * replaces it.
     */
    private RtpQualityInfo currentQualityInfo = new RtpQualityInfo();
    private final ChannelParticipant cdrParticipant;

    /**
     * Counts the ratings folded into averageRtpQuality. Both aggregates stay null until the first
     * rating.
     */
    private int totalRtpQualityCount = 0;
    private RtpQualityInfo averageRtpQuality = null;
    private RtpQualityInfo worstRtpQuality = null;

    public RtpQualityListenerImpl(CallCenterService ccs, Long userID,
            ChannelParticipant cdrParticipant , final String legID, Logger log) {
        this.ccs = ccs;
        this.legID = legID;
        this.log = log;
        this.cdrParticipant = cdrParticipant;
        this.userID = userID;
    }

    public void onAvgLocalQualityStatistics(double RTT, double Loss, double Jitter,
            double MOS) {
    }

    /**
     * Only logs the aggregated average and worst quality; the statistics passed in are not used.
     */
    public void onAvgRemoteQualityStatistics(double RTT, double Loss, double Jitter,
                                             double MOS) {
        if (averageRtpQuality != null){
            if (log.isInfoEnabled()) {
                log.info("AVERAGE QUALITY: sessionId=" + legID + " " + averageRtpQuality);
            }
        }
        if (worstRtpQuality != null){
            if (log.isInfoEnabled()) {
                log.info("WORST QUALITY: sessionId=" + legID + " " + worstRtpQuality);
            }
        }
    }

    /**
     * Runs only after both local and remote samples have arrived, checked by RTT -1. The worse
     * side's MOS sets the index, e.g. local 4.2 and remote 3.5 give 3.5, which is index 3. MOS of
     * 2.86 or below gives index 1, the worst.
     */
    private void calculateAndSendIndex() {
        if (currentQualityInfo.local.RTT == -1 || currentQualityInfo.remote.RTT == -1)
            return;
        double mos = Math.min(currentQualityInfo.local.MOS, currentQualityInfo.remote.MOS);
        //Quality index calculation logic
        if (mos > 4.1){
            currentQualityInfo.index = 5;
        } else if (mos > 3.79){
            currentQualityInfo.index = 4;
        } else if (mos > 3.36){
            currentQualityInfo.index = 3;
        } else if (mos > 2.86){
            currentQualityInfo.index = 2;
        } else {
            currentQualityInfo.index = 1;
        }
        // Every rating feeds the aggregates, including ones equal to the last rating sent.
        addRtpQualityInfo(currentQualityInfo);
        // When compare reports a match, nothing is sent and the pending object is kept, so later
        // callbacks update it in place.
        if ((lastQualityInfo.index == -1) || (!lastQualityInfo.compare(currentQualityInfo))) { 
            lastQualityInfo = currentQualityInfo;
            currentQualityInfo = new RtpQualityInfo();
            // The task reads the lastQualityInfo field when it runs, so it sends whatever value
            // the field holds at that moment.
            ccs.executeTask(new Runnable() {
                public void run() {
                    if (log.isDebugEnabled()) log.debug("sendQualityInfo(userId=" + userID + ", " + lastQualityInfo + ")");
                    ccs.getAgentMessenger().qualityInfo(userID, lastQualityInfo);
                }
            });
            cdrParticipant.setQOS(lastQualityInfo);
        }
    }

    public void onRTLocalQualityStatistics(double RTT, double Loss, double Jitter,
            double MOS){
        if (log.isTraceEnabled()) log.trace("local MOS=" + MOS);
        currentQualityInfo.local.RTT = RTT;
        currentQualityInfo.local.Loss = Loss;
        currentQualityInfo.local.Jitter = Jitter;
        currentQualityInfo.local.MOS = MOS;
        calculateAndSendIndex();
    }

    public void onRTRemoteQualityStatistics(double RTT, double Loss, double Jitter,
            double MOS) {
        if (log.isTraceEnabled()) log.trace("remote MOS=" + MOS);
        currentQualityInfo.remote.RTT = RTT;
        currentQualityInfo.remote.Loss = Loss;
        currentQualityInfo.remote.Jitter = Jitter;
        currentQualityInfo.remote.MOS = MOS;
        calculateAndSendIndex();
    }

    /**
     * Network errors and the end of transmission are ignored, and the aggregates stay as they are.
     */
    public void onNetworkError() {
    }

    public void onTransmissionEnded() {
    }

    /**
     * The first rating is copied into both aggregates. Later ones update the average as a running
     * mean, (old * n + new) / (n + 1): an average MOS of 4.0 over 2 ratings plus a new 3.1 gives
     * (8.0 + 3.1) / 3 = 3.7. The worst record keeps the lowest index and MOS and the highest RTT,
     * jitter and loss.
     */
    private void addRtpQualityInfo(RtpQualityInfo info) {
        if (averageRtpQuality == null) {
            averageRtpQuality = new RtpQualityInfo(info);
            worstRtpQuality = new RtpQualityInfo(info);
            totalRtpQualityCount = 1;
        } else {
            averageRtpQuality.index = (averageRtpQuality.index * totalRtpQualityCount + info.index) / (totalRtpQualityCount + 1);
            averageRtpQuality.local.MOS = (averageRtpQuality.local.MOS * totalRtpQualityCount + info.local.MOS) / (totalRtpQualityCount + 1);
            averageRtpQuality.remote.MOS = (averageRtpQuality.remote.MOS * totalRtpQualityCount + info.remote.MOS) / (totalRtpQualityCount + 1);
            averageRtpQuality.local.RTT = (averageRtpQuality.local.RTT * totalRtpQualityCount + info.local.RTT) / (totalRtpQualityCount + 1);
            averageRtpQuality.remote.RTT = (averageRtpQuality.remote.RTT * totalRtpQualityCount + info.remote.RTT) / (totalRtpQualityCount + 1);
            averageRtpQuality.local.Jitter = (averageRtpQuality.local.Jitter * totalRtpQualityCount + info.local.Jitter) / (totalRtpQualityCount + 1);
            averageRtpQuality.remote.Jitter = (averageRtpQuality.remote.Jitter * totalRtpQualityCount + info.remote.Jitter) / (totalRtpQualityCount + 1);
            averageRtpQuality.local.Loss = (averageRtpQuality.local.Loss * totalRtpQualityCount + info.local.Loss) / (totalRtpQualityCount + 1);
            averageRtpQuality.remote.Loss = (averageRtpQuality.remote.Loss * totalRtpQualityCount + info.remote.Loss) / (totalRtpQualityCount + 1);

            if (worstRtpQuality.index > info.index) worstRtpQuality.index = info.index;
            if (worstRtpQuality.local.MOS > info.local.MOS) worstRtpQuality.local.MOS = info.local.MOS;
            if (worstRtpQuality.remote.MOS > info.remote.MOS) worstRtpQuality.remote.MOS = info.remote.MOS;
            if (worstRtpQuality.local.RTT < info.local.RTT) worstRtpQuality.local.RTT = info.local.RTT;
            if (worstRtpQuality.remote.RTT < info.remote.RTT) worstRtpQuality.remote.RTT = info.remote.RTT;
            if (worstRtpQuality.local.Jitter < info.local.Jitter) worstRtpQuality.local.Jitter = info.local.Jitter;
            if (worstRtpQuality.remote.Jitter < info.remote.Jitter) worstRtpQuality.remote.Jitter = info.remote.Jitter;
            if (worstRtpQuality.local.Loss < info.local.Loss) worstRtpQuality.local.Loss = info.local.Loss;
            if (worstRtpQuality.remote.Loss < info.remote.Loss) worstRtpQuality.remote.Loss = info.remote.Loss;
            totalRtpQualityCount++;
        }
    }
}
