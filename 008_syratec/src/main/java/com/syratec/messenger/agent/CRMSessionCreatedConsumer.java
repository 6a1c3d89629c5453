/*
 * Handles type-35 CRM session messages. It reads the "CRM_SESSION_CHANGE" property as an
 * AgentTopic.CRM_SESSION_CHANGE_TYPE. Only for ADD does it forward the "to" agent ID and the
 * CRMSessionValue body to messenger.crmSessionAdded; any other change is logged as an error and
 * dropped.
 */
package com.syratec.messenger.agent;

import com.syratec.cc.jms.AgentTopic;
import com.syratec.inf.interfaces.CRMSessionValue;
import com.syratec.messenger.SingleMessageConsumer;
import com.syratec.util.Logger;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

public class CRMSessionCreatedConsumer implements SingleMessageConsumer<AgentMessenger> {

    private static final Logger LOG = new Logger(CRMSessionCreatedConsumer.class);

    @Override
    public int getMessageType() {
        return 35;
    }

    @Override
    public void consumeMessage(AgentMessenger messenger, Message message) throws JMSException {
        // Enum valueOf throws NullPointerException if the property is absent and
        // IllegalArgumentException for a name that is not a constant, so such messages fail before
        // the switch.
        AgentTopic.CRM_SESSION_CHANGE_TYPE change =
                AgentTopic.CRM_SESSION_CHANGE_TYPE.valueOf(
                        message.getStringProperty("CRM_SESSION_CHANGE"));
        switch (change) {
        case ADD: {
            long agentId = message.getLongProperty("to");
            Object object = ((ObjectMessage) message).getObject();
            messenger.crmSessionAdded(agentId, (CRMSessionValue) object);
            break;
        }
        default:
            LOG.error("unexpected change: " + change);
        }
    }

}
