/*
 * Wraps a protobuf message in an event envelope, built once in the constructor and returned by
 * getPayload alongside the partition key. The header carries a new GUID, the given org id,
 * timestamp, data center and host name. Its subsystem is always VCC_CDR. The message is packed
 * into the body as a protobuf Any, which records its type URL.
 */
package com.syratec.dataservices.publisher;

import com.syratec.event.envelope.F9Subsystem;
import com.syratec.event.envelope.Five9Event;
import com.syratec.event.envelope.Five9EventHeader;
import com.syratec.util.GUIDGenerator;
import com.google.protobuf.Any;
import com.google.protobuf.Message;

public class ProtobufMessage implements DataservicesMessage<Five9Event> {
    final String partitionKey;
    final Five9Event five9Event;

    public ProtobufMessage(String partitionKey,
                           Message message,
                           long timestamp, long orgId, long dataCenterId, String hostname) {
        this.partitionKey = partitionKey;
        // A fresh id per instance, so wrapping the same message twice yields two distinct events.
        String eventId = GUIDGenerator.getSingleton().createGUID();
        this.five9Event = Five9Event.newBuilder()
                .setHeader(Five9EventHeader.newBuilder()
                        .setOrgId(orgId)
                        .setEventId(eventId)
                        .setUnixTimestamp(timestamp)
                        .setDataCenterId(dataCenterId)
                        .setHostName(hostname)
                        .setSubsystem(F9Subsystem.VCC_CDR)
                )
                .setBody(Any.pack(message))
                .build();
    }

    @Override
    public Five9Event getPayload() {
        return five9Event;
    }

    public String getPartitionKey() {
        return partitionKey;
    }

    @Override
    public String toString() {
        // Prints the whole envelope, including the packed body.
        return "ProtobufMessage [partitionKey=" + partitionKey + ", five9Event=" + five9Event + "]";
    }
}
