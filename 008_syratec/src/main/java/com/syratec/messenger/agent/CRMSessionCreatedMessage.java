/*
 * Type-35 agent message announcing a new CRM session. The CRMSessionValue is the ObjectMessage
 * body and "to" holds the agent ID. "CRM_SESSION_CHANGE" is always set to ADD, the only value
 * CRMSessionCreatedConsumer forwards to the messenger.
 */
package com.syratec.messenger.agent;

import com.syratec.cc.jms.AgentTopic;
import com.syratec.inf.interfaces.CRMSessionValue;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TopicSession;

public class CRMSessionCreatedMessage extends AgentBaseMessage {

    private final long agentId;
    private final CRMSessionValue crmSession;

    public CRMSessionCreatedMessage(long agentId, CRMSessionValue crmSession) {
        super(35);
        this.agentId = agentId;
        this.crmSession = crmSession;
    }

    @Override
    public Message createMessage(TopicSession session) throws JMSException {
        Message msg = session.createObjectMessage(crmSession);
        msg.setLongProperty("to", agentId);
        msg.setStringProperty("CRM_SESSION_CHANGE",
                AgentTopic.CRM_SESSION_CHANGE_TYPE.ADD.name());
        return msg;
    }

}
