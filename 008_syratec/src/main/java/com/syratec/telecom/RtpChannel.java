package com.syratec.telecom;

import com.syratec.telecom.interfaces.RtpOperationListener;
import com.syratec.telecom.interfaces.RtpQualityStatsListener;
import com.syratec.telecom.sdp.Sdp;

/**
 * An IVR channel whose media runs over RTP: it negotiates by SDP offer and answer.
 */
public interface RtpChannel extends IvrChannel, InetChannel {

    Sdp offer(String callid, Sdp remoteOffer);

    /**
     * There are two accept forms: this one returns an int, and the one below reports through the
     * RTP listener.
     */
    int accept(Sdp offer);

    void accept(RtpOperationListener listener, Sdp offer, String callid);

    void stopRtp();

    int relayDigits(String digits, int duration);

    void setQualityListener(RtpQualityStatsListener listener);

    void setCodecProfile(CodecProfile codecProfile);
}
