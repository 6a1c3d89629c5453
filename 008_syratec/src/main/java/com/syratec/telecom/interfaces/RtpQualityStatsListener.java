package com.syratec.telecom.interfaces;

/**
 * Receives RTP quality samples (round trip time, loss, jitter, MOS) of a channel: running
 * averages and real-time values, for the local and the remote side.
 */
public interface RtpQualityStatsListener extends OperationListener {

    void onAvgLocalQualityStatistics(double rtt, double loss, double jitter, double mos);

    void onAvgRemoteQualityStatistics(double rtt, double loss, double jitter, double mos);

    void onRTLocalQualityStatistics(double rtt, double loss, double jitter, double mos);

    void onRTRemoteQualityStatistics(double rtt, double loss, double jitter, double mos);
}
