/*
 * Builds a keyed message of payload type T from a source message of type M plus an event
 * timestamp.
 */
package com.syratec.dataservices.publisher;

interface IDataservicesProtobufMessageFactory<T, M> {
    DataservicesMessage<T> newMessage(String partitionKey, M message, long timestamp);
}
