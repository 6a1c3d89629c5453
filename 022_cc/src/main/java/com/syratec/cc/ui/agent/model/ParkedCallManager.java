/*
 * Turns two JMS agent-topic messages into listener events about parked calls. A parked-call
 * disconnect looks up and drops the call from AgentData, notifying only if it was known; a re-park
 * is decoded by a shared consumer and reported with the known ParkedCall or one built from the
 * message.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.cc.interfaces.DialResult;
import com.syratec.cc.jms.AgentTopic;
import com.syratec.messenger.agent.CallReparkedNotificationConsumer;

import java.util.Date;

import javax.jms.JMSException;
import javax.jms.Message;

/** Tells what happens to the agent's parked calls: a call that came back, a call that hung up. */
public class ParkedCallManager extends BaseManager<ParkedCallManager.Listener, Object> {

    public interface Listener {

        void callReparked(ParkedCall call, CallLegAddress address, DialResult reason);

        void parkedCallDisconnected(ParkedCall call);
    }

    private final CallReparkedNotificationConsumer.Consumer reparkedConsumer = new CallReparkedNotificationConsumer.Consumer();

    ParkedCallManager(AgentConnection connection) {
        // The error listener class is null: this manager reports no request errors.
        super(connection, ParkedCallManager.class.getName(), Listener.class, null);
    }

    @Override
    protected Runnable getMessageCommand(int messageCode, final Message message, final Object body) throws JMSException {
        switch (messageCode) {
            case AgentTopic.PARKED_CALL_DISCONNECTED: {
                // The session id comes from the message property when present, otherwise from the
                // body's string form.
                final String callSessionId = message.propertyExists("callSessionId")
                        ? message.getStringProperty("callSessionId") : String.valueOf(body);
                return new Runnable() {
                    public void run() {
                        // Fetched before removal so the listener still gets the call object; an
                        // unknown id is removed silently with no event.
                        ParkedCall call = getAgentData().getParkedCall(callSessionId);
                        getAgentData().removeParkedCall(callSessionId);
                        if (call != null) {
                            notifier().parkedCallDisconnected(call);
                        }
                    }
                };
            }
            case AgentTopic.CALL_REPARKED:
                return new Runnable() {
                    public void run() {
                        try {
                            reparkedConsumer.consumeMessage(new AgentMessengerAdapter() {
                                @Override
                                public void callReparked(long agentID, CallLegAddress address, CallInfo callInfo, DialResult reason) {
                                    ParkedCall call = getAgentData().getParkedCall(callInfo.getCallSessionId());
                                    if (call == null) {
                                        // A call missing from AgentData is wrapped from the
                                        // message data and stamped with the current time; it is
                                        // not added to AgentData here.
                                        call = new ParkedCall(new ParkedCallData(callInfo, address), new Date());
                                    }
                                    notifier().callReparked(call, address, reason);
                                }
                            }, message);
                        } catch (JMSException e) {
                            // A message that cannot be read is only logged; listeners are not
                            // told.
                            log.error("cannot read the re-parked call", e);
                        }
                    }
                };
            default:
                return null;
        }
    }
}
