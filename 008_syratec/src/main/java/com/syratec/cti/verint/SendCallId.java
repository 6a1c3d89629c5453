/*
 * Holds, for one domain, whether the call ID is sent, computed from config properties and
 * refreshed when a config-change message names one of them. The constructor reads the value once,
 * onDCComMessage recomputes it, and get returns the latest. The value sits in a volatile field so
 * that readers on other threads see updates.
 */
package com.syratec.cti.verint;

import com.syratec.dccom.DCComMessageListener;
import com.syratec.inf.VccConfigChangedMessage;
import com.syratec.util.VccConfigUtils;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SendCallId implements DCComMessageListener {


    public SendCallId(long domainId) {
        this.domainId = domainId;
        sendCallId = sendCallIdForDomain(domainId);
        if (LOG.isTraceEnabled()) LOG.trace("send call ID for domain {} set to {}", domainId, sendCallId);
    }

    @Override
    public void onDCComMessage(String dataCenterName, String hostname, Serializable message) {
        if (message instanceof VccConfigChangedMessage) {
            VccConfigChangedMessage vccMessage = (VccConfigChangedMessage) message;
            // Messages about other properties leave the value alone.
            if (needUpdate(vccMessage)) {
                boolean oldSendCallId = sendCallId;
                this.sendCallId = sendCallIdForDomain(domainId);
                if (LOG.isTraceEnabled())
                    LOG.trace("update send call ID for domain {} from {} to {}", domainId, oldSendCallId, sendCallId);
            }
        }
    }

    public boolean get() {
        return sendCallId;
    }

    /**
     * The per-domain property, named as the global one plus "." and the domain ID, wins over the
     * global one, which defaults to false. The result is negated, so with neither property set the
     * call ID is sent, and with the domain 42 property set to true it is not.
     */
    public static boolean sendCallIdForDomain(long domainId) {
        String dontSendForDomainProp = DONT_SEND_CALL_ID_PROPERTY + "."  + domainId;
        boolean dontSend = VccConfigUtils.getBooleanValue(dontSendForDomainProp, VccConfigUtils.getBooleanValue(DONT_SEND_CALL_ID_PROPERTY, DONT_SEND_CALL_ID_DEFAULT_VALUE));
        return !dontSend;
    }

    /**
     * Checks the old property name first and then the new one, so a message with one side null is
     * judged by the other side alone.
     */
    private boolean needUpdate(VccConfigChangedMessage message) {
        String dontSendForDomainProp = DONT_SEND_CALL_ID_PROPERTY + "."  + domainId;
        VccConfigChangedMessage.VccConfigProperty oldValue = message.getOldValue();
        if (oldValue != null && (DONT_SEND_CALL_ID_PROPERTY.equals(oldValue.getName()) || dontSendForDomainProp.equals(oldValue.getName()))) {
            return true;
        }
        VccConfigChangedMessage.VccConfigProperty newValue = message.getNewValue();
        return newValue != null && (DONT_SEND_CALL_ID_PROPERTY.equals(newValue.getName()) || dontSendForDomainProp.equals(newValue.getName()));
    }

    private final static String DONT_SEND_CALL_ID_PROPERTY  = "com.syratec.cti.verint.dont.send.call.id";
    private final static boolean DONT_SEND_CALL_ID_DEFAULT_VALUE = false;
    private final static Logger LOG = LoggerFactory.getLogger(SendCallId.class);

    private final long domainId;
    private volatile boolean sendCallId;
}
