/*
 * Receives type-36 messages, the type CRMRecordChangedMessage is built with. It forwards the "to"
 * agent ID and the object body, cast to CRMRecordValue, to messenger.crmRecordChanged.
 */
package com.syratec.messenger.agent;

import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.messenger.SingleMessageConsumer;
import com.syratec.util.Logger;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

public class CRMRecordChangedConsumer implements SingleMessageConsumer<AgentMessenger> {

    private static final Logger LOG = new Logger(CRMRecordChangedConsumer.class);

    @Override
    public int getMessageType() {
        return 36;
    }

    @Override
    public void consumeMessage(AgentMessenger messenger, Message message) throws JMSException {
        long agentId = message.getLongProperty("to");
        // A body that is not a CRMRecordValue fails the cast on the next line with
        // ClassCastException before the messenger is called.
        Object object = ((ObjectMessage) message).getObject();
        messenger.crmRecordChanged(agentId, (CRMRecordValue) object);
    }

}
