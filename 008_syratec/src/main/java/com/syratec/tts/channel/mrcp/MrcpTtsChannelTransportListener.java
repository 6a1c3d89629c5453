/*
 * Turns MRCP events and SIP call notifications for one MRCPv2 TTS channel into TtsServerEvent
 * objects and passes them to the owner with the request ID and state. SPEAK-COMPLETE,
 * SPEECH-MARKER, RECOGNITION-COMPLETE and START-OF-INPUT are mapped to speak completed or failed,
 * marker, recognition completed or failed, and start-of-input events. Other MRCP events are only
 * debug-logged. A dropped MRCP connection or a dropped call both become a server-closed-channel
 * event, and every incoming call is rejected.
 */
package com.syratec.tts.channel.mrcp;

import com.syratec.inf.SecureValue;
import com.syratec.telecom.CallData;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.IncomingCallAck;
import com.syratec.telecom.IncomingNotificationResult;
import com.syratec.telecom.NetworkEvent;
import com.syratec.telecom.NetworkListener;
import com.syratec.tts.impl2.TtsServerEvent;

import org.apache.commons.lang.StringUtils;
import org.mrcp4j.MrcpEventName;
import org.mrcp4j.MrcpRequestState;
import org.mrcp4j.client.MrcpEventListener;
import org.mrcp4j.message.MrcpEvent;
import org.mrcp4j.message.header.MrcpHeader;
import org.mrcp4j.message.header.MrcpHeaderName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MrcpTtsChannelTransportListener implements MrcpEventListener, NetworkListener{

    private static final Logger	log

    = LoggerFactory.getLogger(MrcpTtsChannelTransportListener.class);

    /**
     * Owner of the listener. It receives every event, and its create operation supplies the
     * domain, the session and the secure flag.
     */
    private Mrcpv2TtsChannel owner;

    MrcpTtsChannelTransportListener(final Mrcpv2TtsChannel owner) {
        this.owner = owner;
    }

    public void eventReceived(final MrcpEvent event) {
        // Only recognition results on a channel created as secure are masked, both in the debug
        // log and in the event content.
        boolean secure = event.getEventName() == MrcpEventName.RECOGNITION_COMPLETE && owner.getCreateOper().secure;
        long requestID = event.getRequestID();
        MrcpRequestState requestState = event.getRequestState();
        if (log.isDebugEnabled()) {
            log.debug("Mrcp Event received, channelId={}  MrcpEvent: {}", owner.getId(), printSafeMrcpEvent(event, secure));
        }
        if (event.getEventName() == MrcpEventName.SPEAK_COMPLETE) {
            final TtsServerEvent channelEvent = createServerEvent();
            MrcpHeader header = event.getHeader(MrcpHeaderName.COMPLETION_CAUSE);
            // A Completion-Cause containing the text "error" marks the speak as failed. A missing
            // or blank cause counts as completed.
            if (header != null && !StringUtils.isBlank(header.getValueString()) && header.getValueString().indexOf("error") != -1) {
                log.debug("Mrcp Speak Completed with error received, channelId={}", owner.getId());
                channelEvent.event = TtsServerEvent.EVENT_SPEAK_FAILED; // speak error
            } else {
                log.debug("Mrcp Speak Completed OK received, channelId={}", owner.getId());
                channelEvent.event = TtsServerEvent.EVENT_SPEAK_COMPLETED; // speak completed
            }
            owner.notifyChannelEvent(requestID, requestState,channelEvent);
        } else if (event.getEventName() == MrcpEventName.SPEECH_MARKER) {
            final TtsServerEvent channelEvent = createServerEvent();
            channelEvent.event = TtsServerEvent.EVENT_SPEAK_MARKER; // bookmark
            owner.notifyChannelEvent(requestID, requestState,channelEvent);
        } else if (event.getEventName() == MrcpEventName.RECOGNITION_COMPLETE) {
            final TtsServerEvent channelEvent = createServerEvent();
            // A missing or blank cause yields the 999 placeholder, which contains neither code and
            // so reports failure.
            final String headerValue = MrcpUtil.extractCompletionCause(owner.getId(), event);
            channelEvent.setCompletionCause(headerValue);
            // Codes are found by substring, so "000 success" passes and "001 no-match" fails. The
            // recognition result body is attached only when the code passes.
            if (headerValue.indexOf("000") == -1 && headerValue.indexOf("014") == -1) { // 000 success, 014 partial match
                channelEvent.event = TtsServerEvent.EVENT_RECOGNITION_FAILED; // recognition error
            } else {
                channelEvent.setContent(SecureValue.create(secure, event.getContent()));
                channelEvent.event = TtsServerEvent.EVENT_RECOGNITION_COMPLETE; // recognition completed
            }
            owner.notifyChannelEvent(requestID, requestState,channelEvent);
        } else if (event.getEventName() == MrcpEventName.START_OF_INPUT) {
            log.debug("Mrcp Recognize START_OF_THE_INPUT received, channelId={}", owner.getId());
            final TtsServerEvent channelEvent = createServerEvent();
            // Start-of-input is forwarded only with a non-blank Input-Type header, whose value
            // becomes the event content, unmasked.
            MrcpHeader header = event.getHeader(MrcpHeaderName.INPUT_TYPE);
            if (header != null && !StringUtils.isBlank(header.getValueString())) {
                channelEvent.event = TtsServerEvent.EVENT_RECOGNITION_START_OF_INPUT; // start of input
                channelEvent.setContent(SecureValue.create(false, header.getValueString()));
                owner.notifyChannelEvent(requestID, requestState,channelEvent);
            } else {
                log.debug("Can't find INPUT_TYPE header, skipping");
            }
        }
    }


    /**
     * Called when the MRCP connection drops. It is reported the same way as a dropped SIP call.
     */
    public void disconnected() {
        log.debug("Mrcp Channel disconnected, channelId={}", owner.getId());
        sendServerClosedEvent();
    }

    @Override
    public IncomingNotificationResult onIncomingCall(final NetworkEvent networkEvent, final CallData data) {
        // Each incoming call is rejected, echoing its call ID.
        return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED, data.getCallID());
    }

    @Override
    public void onCallDropped(final NetworkEvent networkEvent, final CallData data) {
        log.debug("onCallDropped channelId=" + owner.getId());
        sendServerClosedEvent();
    }

    @Override
    public void onChannelShutdown(final ChannelShutdownState channelShutdownState) {
    }

    private void sendServerClosedEvent(){
        final TtsServerEvent closeEvent = createServerEvent();
        closeEvent.event = TtsServerEvent.EVENT_SERVER_CLOSED_CHANNEL; // closed
        // Result 1 marks success. Request ID -1 and a null state are used because no MRCP request
        // is involved.
        closeEvent.result = 1; // success
        owner.notifyChannelEvent(-1L, null, closeEvent);
    }

    /**
     * Fills the fields that all events share from the owner's create operation. Callers then set
     * the event type and content.
     */
    private TtsServerEvent createServerEvent(){
        final TtsServerEvent serverEvent = new TtsServerEvent();
        serverEvent.domainId = owner.getCreateOper().domainId;
        serverEvent.sessionId = owner.getCreateOper().sessionId;
        serverEvent.server_id = owner.getId();
        return serverEvent;
    }

    /**
     * For secure events the content is replaced by a masked placeholder while the text is built,
     * then restored, so the real recognition result is still there when it is copied into the
     * event.
     */
    private static String printSafeMrcpEvent(final MrcpEvent event, final boolean secure) {
        final String result;
        if (secure) {
            final String content = event.getContent();
            event.setContent(String.valueOf(SecureValue.create(true, "*")));
            result = event.toString();
            event.setContent(content);
        } else {
            result = event.toString();
        }
        return result;
    }
}
