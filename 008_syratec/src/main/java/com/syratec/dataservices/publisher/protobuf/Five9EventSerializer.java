package com.syratec.dataservices.publisher.protobuf;

import com.google.protobuf.Message;

import org.apache.kafka.common.serialization.Serializer;

/**
 * Kafka value serializer of the protobuf event envelopes (the value.serializer of the protobuf
 * dataservices subsystems): the message's protobuf bytes.
 */
public class Five9EventSerializer implements Serializer<Message> {

    @Override
    public byte[] serialize(String topic, Message data) {
        // A null message gives a null value; the bytes carry no schema id or other header.
        return data == null ? null : data.toByteArray();
    }
}
