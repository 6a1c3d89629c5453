/*
 * Type-36 agent message that sends a CRMRecordValue as the ObjectMessage body, addressed by the
 * "to" property; CRMRecordChangedConsumer reads both back.
 */
package com.syratec.messenger.agent;

import com.syratec.inf.interfaces.CRMRecordValue;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TopicSession;

public class CRMRecordChangedMessage extends AgentBaseMessage {

    private final long agentId;
    private final CRMRecordValue crmRecord;

    public CRMRecordChangedMessage(long agentId, CRMRecordValue crmRecord) {
        // This literal matches the 36 returned by CRMRecordChangedConsumer.getMessageType.
        super(36);
        this.agentId = agentId;
        this.crmRecord = crmRecord;
    }

    @Override
    public Message createMessage(TopicSession session) throws JMSException {
        Message msg = session.createObjectMessage(crmRecord);
        msg.setLongProperty("to", agentId);
        return msg;
    }

}
