/*
 * Proxy for a text participant that forwards to one participant per registered CDR listener. The
 * constructor takes media type, call type and address from the params and resolves a bill rate
 * from the call type alone, not the address. It stores that rate in the params, applies a nonzero
 * campaign id, and rejects call types that require a rate when none is found. It then builds each
 * listener's participant from the same params. getImpl returns the CDR_IMPL participant cast to
 * TextParticipantImpl, or looks one up by listener type.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.inf.acct.interfaces.AccountException;
import com.syratec.inf.acct.interfaces.CallBillRate;
import com.syratec.inf.acct.interfaces.InvalidNumberException;
import com.syratec.inf.cdr.interfaces.CDRAccountException;
import com.syratec.inf.cdr.interfaces.CDRListener;
import com.syratec.inf.cdr.interfaces.CDRListenerObjects;
import com.syratec.inf.cdr.interfaces.CDRListenerType;
import com.syratec.inf.cdr.interfaces.TextParticipant;
import com.syratec.inf.cdr.interfaces.TextParticipantParams;
import com.syratec.nice.cti.CtiParticipantFactory;
import com.syratec.nice.imm.DeviceType;

public class TextParticipantProxy extends ChannelParticipantProxy implements TextParticipant {
    private final CallBillRate billRate;
    private String address;

    /**
     * Filled only in the constructor, keyed by listener type; a listener with no entry is reported
     * by getImpl.
     */
    private CDRListenerObjects<TextParticipant> listeners = new CDRListenerObjects();

    public TextParticipantProxy(CDRLoggerBase logger, CDRSessionProxy session, TextParticipantParams params)
            throws AccountException {
        super(logger, session, params);

        mediaType = params.getMediaType();
        callType = params.getCallType();
        address = params.getAddress();

        billRate = logger.getBillRateForActivity(callType);
        // Set before the listener participants are created, so each receives this rate.
        params.setBillRate(billRate);

        // A campaign id of 0 means no campaign, so no update is made.
        if (params.getCampaignId() != 0) {
            updateCampaignId(params.getCampaignId());
        }

        log.debug(getLabel() + "( " + params + ")");

        // A null rate fails construction with InvalidNumberException only when the call type
        // requires a rate, and before any listener participant exists.
        if (billRate == null && callType.isBillRateRequired()) {
            String msg = "Text Participant bill rate not found for " + callType.getLabel() + ")";
            log.error(msg);
            throw new InvalidNumberException(msg);
        }

        if (isCtiEnabled()) {
            synchronized (sessionProxy) {
                setCtiParticipant(CtiParticipantFactory.createCtiParticipant("VIVR:" + address, DeviceType.IVR));
            }
        }

        // Create Implementers
        logger.getListeners().runForAll(listener -> {
            try {
                // Only listeners whose session has an implementation get a participant; a
                // CDRAccountException from one listener is logged, and the rest are still
                // processed.
                if (sessionProxy.getImpl(listener) != null)
                    listeners.put(listener, sessionProxy.getImpl(listener).createTextParticipant(params));
            } catch (CDRAccountException e) {
                log.error("Exception while creating text participant", e);
            }
        });
    }

    @Override
    boolean isCtiEnabled() {
        return false;
    }

    public String toString() {
        return "{p:text[" + sessionProxy.id + ":" + id + "] mediaType=" + mediaType + ", address=" + address + "}";
    }

    public TextParticipantImpl getImpl() {
        return (TextParticipantImpl) listeners.get(CDRListenerType.CDR_IMPL);
    }

    public TextParticipant getImpl(CDRListener listener) {
        // Logs a warning when this listener type has no participant, then returns the null result
        // to the caller.
        TextParticipant res = listeners.get(listener.getType());
        if (res == null) {
            log.warn("Participant impl " + listener.getType() + " is null for " + this);
        }
        return res;
    }

    public String getAddress() {
        return address;
    }
}
