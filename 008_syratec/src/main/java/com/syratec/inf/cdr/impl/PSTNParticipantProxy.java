/*
 * Proxy for a PSTN call leg that forwards each participant event to one participant per registered
 * CDR listener. The constructor resolves a bill rate from the call type, ANI and DNIS, and rejects
 * the call if that type needs a rate and none is found. It writes the rate into the params before
 * building each listener's participant from those same params. Each event method resolves its
 * timestamp once with CDRUtil.fillTimeStamp, logs it, then calls the matching method on every
 * listener that has a participant.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.inf.acct.interfaces.AccountException;
import com.syratec.inf.acct.interfaces.CallBillRate;
import com.syratec.inf.acct.interfaces.PSTNBillRateNotFoundException;
import com.syratec.inf.cdr.interfaces.AnsweringMachineDetectionResult;
import com.syratec.inf.cdr.interfaces.CDRAccountException;
import com.syratec.inf.cdr.interfaces.CDRListener;
import com.syratec.inf.cdr.interfaces.CDRListenerObjects;
import com.syratec.inf.cdr.interfaces.CDRListenerType;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.DialResult;
import com.syratec.inf.cdr.interfaces.PSTNParticipant;
import com.syratec.inf.cdr.interfaces.PSTNParticipantParams;
import com.syratec.nice.cti.CtiParticipantFactory;
import com.syratec.nice.imm.DeviceType;

final class PSTNParticipantProxy extends ChannelParticipantProxy implements PSTNParticipant {

    private final CallBillRate billRate;
    private final String dnis;
    private String ani;
    /**
     * Filled only in the constructor, keyed by listener type; a listener with no entry here gets
     * no events from this proxy.
     */
    private CDRListenerObjects<PSTNParticipant> listeners = new CDRListenerObjects();

    public PSTNParticipantProxy(CDRLoggerBase logger, CDRSessionProxy session, PSTNParticipantParams params)
            throws AccountException {
        super(logger, session, params);
        callType = params.getCallType();
        ani = params.getANI();
        dnis = params.getDNIS();
        // May return null; the check below decides whether a null rate is acceptable.
        billRate = logger.getBillRateForCall(params.getCallType(), ani, dnis);
        // Set before the listener participants are created below, so each one sees this rate
        // through the shared params.
        params.setBillRate(billRate);

        log.info(getLabel() + "( timeStamp=" + formatTime(params.getCreateTime()) + ", billRate=" + billRate + ", callType="
                + params.getCallType() + ", ani=" + params.getANI() + ", dnis=" + params.getDNIS() + ")");

        // A null rate is tolerated only for call types that don't require one; throwing here stops
        // construction before any listener participant exists.
        if (billRate == null && callType.isBillRateRequired()) {
            String msg = "PSTN bill rate not found for " + callType.getLabel() + " call (ani=" + ani + ", dnis=" + dnis + ")";
            log.error(msg);
            throw new PSTNBillRateNotFoundException(msg);
        }

        // Call types that need no rate and have none skip the account check.
        if (billRate != null) {
            logger.checkAccountState(billRate);
        }

        // The CTI device is the far party: the caller's ANI on an inbound call, the dialed DNIS
        // otherwise.
        setCtiParticipant(isCtiEnabled() ? 
                CtiParticipantFactory.createCtiParticipant((callType == CallType.INBOUND) ? ani : dnis, DeviceType.EXTERNAL): null);

        logger.getListeners().runForAll(listener -> {
            try {
                // A listener whose session has no implementation gets no participant; a
                // CDRAccountException from one listener is logged, and the remaining listeners are
                // still processed.
                if (sessionProxy.getImpl(listener) != null)
                    listeners.put(listener, sessionProxy.getImpl(listener).createPSTNParticipant(params));
            } catch (CDRAccountException e) {
                log.error("Exception while creating pstn participant", e);
            }
        });
    }

    public PSTNParticipantImpl getImpl() {
        return (PSTNParticipantImpl) listeners.get(CDRListenerType.CDR_IMPL);
    }

    public PSTNParticipant getImpl(CDRListener listener) {
        // A missing participant logs a warning; callers test for null before forwarding, so each
        // skipped event logs once.
        PSTNParticipant res = listeners.get(listener.getType());
        if (res == null)
            log.warn("Participant impl " + listener.getType() + " is null for " + this);
        return res;
    }

    public String toString() {
        return "{p:pstn[" + sessionProxy.id + ":" + id + "], type=" + callType + ", ani=" + ani + ", dnis=" + dnis + ", ctiRole="
                + getCtiRole() + ", segmentId=" + getSegmentId() + "}";
    }

    @Override
    public CallBillRate getBillRate() {
        return billRate;
    }

    @Override
    public void pstnConnected(long connectTimeStamp, boolean isAnsweringMachineDetectionStarted) {
        // Resolved once so the log and every listener receive the same timestamp.
        final long timeStamp = CDRUtil.fillTimeStamp(connectTimeStamp);

        log.info(getLabel() + ".pstnConnected( timeStamp=" + formatTime(timeStamp) + ", isAnsweringMachineDetectionStarted"
                + isAnsweringMachineDetectionStarted + ")");
        // Only the first connect sets connectTime; a repeated pstnConnected keeps the earlier
        // value.
        if (connectTime == 0)
            connectTime = timeStamp;

        sessionProxy.setFlag(20, true);

        logger.getListeners().runForAll(listener -> {
            if (getImpl(listener) != null)
                getImpl(listener).pstnConnected(timeStamp, isAnsweringMachineDetectionStarted);
        });
    }

    @Override
    public void answeringMachineDetectionEnded(long detectionTimeStamp, AnsweringMachineDetectionResult result) {
        final long timeStamp = CDRUtil.fillTimeStamp(detectionTimeStamp);
        log.debug(getLabel() + ".answeringMachineDetectionEnded( timeStamp=" + formatTime(timeStamp) + ", result=" + result + ")");

        logger.getListeners().runForAll(listener -> {
            if (getImpl(listener) != null)
                getImpl(listener).answeringMachineDetectionEnded(timeStamp, result);
        });
    }

    @Override
    public void dialFailed(long inputTimeStamp, DialResult result, int sipResponseCode) {
        final long timeStamp = CDRUtil.fillTimeStamp(inputTimeStamp);
        log.info(getLabel() + ".dialFailed( timeStamp=" + formatTime(timeStamp) + ", result=" + result + ")");

        logger.getListeners().runForAll(listener -> {
            if (getImpl(listener) != null)
                getImpl(listener).dialFailed(timeStamp, result, sipResponseCode);
        });
    }

    @Override
    public void setCarrierName(String carrierName) {
        log.info(getLabel() + ".setCarrierName( carrierName=" + carrierName + ")");

        // As with the other events, a listener without a participant is skipped.
        logger.getListeners().runForAll(listener -> {
            if (getImpl(listener) != null)
                getImpl(listener).setCarrierName(carrierName);
        });
    }

    @Override
    public String getANI() {
        return ani;
    }

    @Override
    public void setAni(String ani) {
        // Assigned before updateAni so the session reads the new ANI from this proxy.
        this.ani = ani;
        sessionProxy.updateAni(this);

        log.debug(getLabel() + ".setAni( " + ani + ")");

        // A listener without a participant is skipped, same as setCarrierName.
        logger.getListeners().runForAll(listener -> {
            if (getImpl(listener) != null)
                getImpl(listener).setAni(ani);
        });
    }

    @Override
    public String getDNIS() {
        return dnis;
    }

    @Override
    public void disconnected(long ts, boolean farEndDisconnected) throws IllegalStateException {
        // The resolved timestamp goes only to the far-end notification; the superclass receives
        // the raw value.
        final long timeStamp = CDRUtil.fillTimeStamp(ts);

        super.disconnected(ts, farEndDisconnected);

        // The session notifier hears of a far-end hangup only when this participant type needs DS
        // notifications, and only for far-end disconnects.
        if (needsDSNotifications() && farEndDisconnected) {
            sessionProxy.getEventNotifier().onFarEndDisconnected(timeStamp, sessionProxy);
        }
    }
}
