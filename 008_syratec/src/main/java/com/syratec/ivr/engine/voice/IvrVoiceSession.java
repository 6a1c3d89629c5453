package com.syratec.ivr.engine.voice;

import com.syratec.cc.campaign.common.DialEventsListener;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.DialResult;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.interfaces.CallerDisconnectedException;
import com.syratec.ivr.common.CannotPlayWhileAMDetectingException;
import com.syratec.ivr.engine.IvrSession;
import com.syratec.ivr.engine.MediaType;

import org.jboss.logging.Logger;

/**
 * IVR call session for voice call logic
 */
public class IvrVoiceSession implements IvrSession {
    private static final Logger log = Logger.getLogger(IvrVoiceSession.class);

    private final Call call;
    private final RecordingsKeeper recordingsKeeper = new RecordingsKeeper();
    private final DialEventsListener dialEventsListener;

    public IvrVoiceSession(Call call, DialEventsListener listener) {
        this.call = call;
        this.dialEventsListener = listener;
    }

    public Call getCall() {
        return call;
    }

    @Override
    public String getId() {
        return call.getCallSessionID();
    }

    public RecordingsKeeper getRecordingsKeeper() {
        return recordingsKeeper;
    }

    @Override
    public CDRParticipant getCdrParticipant() {
        return call.getCDRParticipant();
    }

    @Override
    public CDRSession getCdrSession() {
        return call.getCDRSession();
    }

    @Override
    public void setCrmId(Long crmId) {
        call.setCrmId(crmId);
    }

    @Override public MediaType getMediaType() {
        return MediaType.VOICE;
    }

    @Override public void checkAlive() throws CallerDisconnectedException {
        if (call.isDisconnected()) {
            throw new CallerDisconnectedException("call session id - " + call.getCallSessionID() + ":Caller hung up while determining route");
        }
    }

    @Override
    public Long getDispositionedCampaignId() {
        return call.getDispositionedCampaignID();
    }

    /**
     * Blocks until analysis ends; on interrupt it logs and returns whatever dial result the
     * listener holds.
     */
    public DialResult waitForAnalyzeResult() {
        if (dialEventsListener == null) {
            throw new IllegalStateException("Illegal call to waitForAnswerMachineTone: dial events listener was not set before");
        }
        // Waiting for analysis result
        try {
            //Wait for analysis
            dialEventsListener.waitFor(DialEventsListener.WaitingEvent.WAITFOR_ANALYSIS);
        } catch (InterruptedException e) {
            log.warn("Interrupted exception caught while waiting for answer machine analyze result", e);
        }
        return dialEventsListener.getDialResult();
    }

    /**
     * Waits for for answering machine tone.
     * @param maxTimeout maximum time in seconds to wait for the amd
     * @param startTime time the call is started
     * @return provides results of detection (tone detected or detection timeout is expired)
     */
    public boolean waitForAnswerMachineTone(int maxTimeout, long startTime) {
        if (dialEventsListener == null) {
            throw new IllegalStateException("Illegal call to waitForAnswerMachineTone: dial events listener was not set before");
        }
        // Waiting for analysis result
        try {
            //Verify for analysis
            if (!dialEventsListener.waitFor(DialEventsListener.WaitingEvent.WAITFOR_ANALYSIS, 0)) {
                throw new IllegalStateException("Invalid call to waitForAnswerMachineTone. Analysis result is not obtained yet");
            }

            long waitTime = maxTimeout * 1000L - (System.currentTimeMillis() - startTime);
            if (log.isDebugEnabled()) {
                log.debug("Starting to wait for answering machine tone. Wait time: " + waitTime + "msec");
            }

            if (waitTime <= 0) {
                waitTime = 0;
            }
            //Wait for amtone
            if (dialEventsListener.waitFor(DialEventsListener.WaitingEvent.WAITFOR_AMTONE, waitTime)) {
                // AM tone detected
                return true;
            } else {
                // AM tone detection timeout
                call.stopChannelOperations();
                //Clear amtone waiting flag
                dialEventsListener.waitFor(DialEventsListener.WaitingEvent.WAITFOR_AMTONE);
                return false;
            }
        } catch (InterruptedException e) {
            log.warn("Interrupted exception caught while waiting for answer machine tone", e);
            // Interruption is reported as tone detected.
            return true;
        }
    }

    /**
     * Needs a listener; unlike the other waits, a null listener is not checked here.
     */
    public void waitForDialComplete() {
        try {
            dialEventsListener.waitFor(DialEventsListener.WaitingEvent.WAITFOR_TRANSMISSIONEND);
        } catch (InterruptedException e) {
            //This should never happened
            log.error("InterruptedException caught while waiting for transmission ended event");
        }
    }

    public boolean isWaitingForTone() {
        return dialEventsListener.isWaitable(DialEventsListener.WaitingEvent.WAITFOR_AMTONE);
    }

    public boolean isInAMDetectionProcess() {
        if (log.isDebugEnabled()) {
            log.debug("Checking is answer machine detection is in progress...");
        }
        // Any pending wait on the listener counts as detection in progress; with no listener it is
        // never in progress.
        if (dialEventsListener != null && dialEventsListener.isWaitingForAny()) {
            log.debug("Answer machine detection is in progress!");
            return true;
        }
        return false;
    }

    /**
     * Say the call control numbers
     *
     * @param digits String that contains the digits we want to say.
     * @throws CannotPlayWhileAMDetectingException thrown in case this command is execute when we are listening for answering machine tone
     */
    public void sayNumber(String digits) throws CannotPlayWhileAMDetectingException {
        // Playback is refused while any detection wait is pending.
        if (isInAMDetectionProcess()) {
            throw new CannotPlayWhileAMDetectingException();
        }
        call.sayNumber(digits);
    }
}
