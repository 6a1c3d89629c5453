/*
 * Wraps protobuf events in ProtobufMessage objects, stamping each with the caller's partition key
 * and time plus the org, data center and host fields held by the base factory.
 */
package com.syratec.dataservices.publisher;

import com.syratec.event.envelope.Five9Event;
import com.google.protobuf.Message;

class ProtobufMessageFactory extends ADataservicesMessageFactory<Five9Event, Message>{

    public ProtobufMessageFactory(long orgId) {
        super(orgId);
    }

    @Override
    public DataservicesMessage<Five9Event> newMessage(String partitionKey, Message event, long timeInMs) {
        return new ProtobufMessage(partitionKey, event, timeInMs, orgId, dataCenterId, hostName);
    }

}
