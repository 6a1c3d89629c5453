/*
 * Wraps an Asterisk media channel as a MediaChannel. allocateResources asks the emgr action for a
 * channel and keeps its id in channelId, and releaseResources hangs that id up. analyze runs the
 * emgr "analyze" task on the channel's executor and reports the result through the listener. The
 * canDoCallAnalysis flag is read both by registration, which packs analysis capabilities only when
 * it is set, and by analyze, which skips the task when it is clear. The RTP methods answer with
 * null, -1 or a hardware-error result, except relayDigits, which sends the emgr task "senddigits".
 */
package com.syratec.telecom.asterisk;

import com.syratec.telecom.AnalyzeParams;
import com.syratec.telecom.AnalyzeType;
import com.syratec.telecom.ChannelCapabilities;
import com.syratec.telecom.ChannelRegistrar;
import com.syratec.telecom.CodecProfile;
import com.syratec.telecom.MediaChannel;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.asterisk.ami.AMIAction;
import com.syratec.telecom.asterisk.ami.AMIResponse;
import com.syratec.telecom.asterisk.ami.AMITimeoutException;
import com.syratec.telecom.asterisk.ami.AMIEvent;
import com.syratec.telecom.interfaces.AnalyzeListener;
import com.syratec.telecom.interfaces.ChannelMode;
import com.syratec.telecom.interfaces.RtpOperationListener;
import com.syratec.telecom.interfaces.RtpQualityStatsListener;
import com.syratec.telecom.interfaces.TelecomConstants;
import com.syratec.telecom.sdp.Sdp;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.jboss.logging.Logger;

/**
 * A media (IVR) channel of AsteriskService. Allocating it asks emgr for a media channel (task
 * "create"; the response names it in "channel"), which the application then bridges to a PSTN
 * channel and plays, collects digits and records on. Releasing it hangs that channel up.
 * <p>
 * Call analysis is the emgr task "analyze" (its code is the dial event, its "type" VOICE or TONE).
 * RTP is not offered by these channels: the RTP operations answer with a failure.
 */
public class AsteriskMediaChannelImpl extends AsteriskChannelImpl implements MediaChannel {

    private static final Logger log = Logger.getLogger(AsteriskMediaChannelImpl.class);

    /**
     * Volatile so that a change made by setCanDoCallAnalysis on one thread is seen by the
     * executor's analyze task and by a later registration.
     */
    private volatile boolean canDoCallAnalysis = true;

    public AsteriskMediaChannelImpl(AsteriskService service, String name) {
        super(service, name);
    }

    @Override
    protected void doRegister(String regGroup) throws Exception {
        // Capabilities are packed once, at registration. Clearing the flag later makes analyze
        // fail but does not change what was registered.
        ChannelRegistrar.registerMediaChannel(this, regGroup, ChannelCapabilities.packCaps(canDoCallAnalysis ? TelecomConstants.analyzeCapabilities : TelecomConstants.emptyCapabilities));
    }

    @Override
    protected void doUnregister() throws Exception {
        ChannelRegistrar.unregisterMediaChannel(this);
    }

    @Override
    public void allocateResources(ChannelMode mode) {
        // A channel that already holds an emgr channel id is not allocated again, so repeated
        // calls keep the first channel.
        if (channelId != null) {
            return;
        }
        AMIAction a = new AMIAction("emgr");
        a.put("task", "create");
        a.put("mode", String.valueOf(mode));
        try {
            AMIResponse rsp = service.sendAction(a, ACTION_TIMEOUT);
            String chan = rsp.get("channel");
            // The response needs both a success and a channel name. Otherwise channelId stays null
            // and the failure is only logged, so the caller sees no exception.
            if (rsp.isSuccess() && chan != null) {
                channelId = chan;
                service.onCallInitiated(this, chan);
            } else {
                log.warn(getChannelName() + ": emgr gave no media channel: " + rsp.get("message"));
            }
        } catch (IOException | AMITimeoutException e) {
            log.warn(getChannelName() + ": can't allocate media channel: " + e.getMessage());
        }
    }

    @Override
    public void releaseResources() {
        // Read once into a local so that the hangup and the end of call both act on the same id.
        String chan = channelId;
        if (chan != null) {
            // 16 is the Q.850 normal clearing cause, and the end of call is then reported with the
            // reason "released".
            sendHangupAction(txMgr, service, chan, 16);
            onEndCall("released", null, null);
        }
    }

    @Override
    public void analyze(final AnalyzeListener listener, AnalyzeParams params) {
        execute(new Runnable() {
            @Override
            public void run() {
                // With analysis disabled, the task is not sent and the listener gets
                // onNetworkError, the same as when runTask yields no event.
                AMIEvent ev = canDoCallAnalysis ? runTask("analyze", null, TASK_TIMEOUT) : null;
                if (ev == null) {
                    listener.onNetworkError();
                } else {
                    // Any type other than TONE (compared case-insensitively), including a missing
                    // type, is taken as VOICE.
                    AnalyzeType type = "TONE".equalsIgnoreCase(ev.get("type")) ? AnalyzeType.TONE : AnalyzeType.VOICE;
                    listener.onAnalyzeResult(type, code(ev), ev.get("callid"));
                }
                // Called after either outcome, so the listener always sees the end of the
                // operation.
                listener.onTransmissionEnded();
            }
        });
    }

    @Override
    public boolean canDoCallAnalysis() {
        return canDoCallAnalysis;
    }

    @Override
    public void setCanDoCallAnalysis(boolean canDoCallAnalysis) {
        this.canDoCallAnalysis = canDoCallAnalysis;
    }

    // ---------------------------------------------------------------- RTP: not offered

    @Override
    public Sdp offer(String callid, Sdp remoteOffer) {
        log.warn(getChannelName() + ": RTP is not offered by Asterisk media channels");
        return null;
    }

    @Override
    public int accept(Sdp offer) {
        return -1;
    }

    @Override
    public void accept(final RtpOperationListener listener, Sdp offer, final String callid) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Reports the same -1 as the synchronous accept, with a hardware-error cause, and
                // then ends the transmission.
                listener.onAcceptResult(-1, ResultCause.hardwareError(), callid);
                listener.onTransmissionEnded();
            }
        });
    }

    @Override
    public void stopRtp() {
    }

    @Override
    public int relayDigits(String digits, int duration) {
        return sendTask("senddigits", fields("digits", digits, "duration", duration));
    }

    @Override
    public void setQualityListener(RtpQualityStatsListener listener) {
    }

    @Override
    public void setCodecProfile(CodecProfile codecProfile) {
    }

    @Override
    public InetSocketAddress getLocalAddress() {
        return null;
    }

    @Override
    public InetSocketAddress getRemoteAddress() {
        return null;
    }
}
