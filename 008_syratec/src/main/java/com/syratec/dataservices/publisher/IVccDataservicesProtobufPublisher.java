/*
 * Adds publishing of a source message with its event timestamp under a partition key.
 */
package com.syratec.dataservices.publisher;

public interface IVccDataservicesProtobufPublisher<T, M> extends IDataservicesPublisher<T> {
    void publish(String partitionKey, M message, long eventTimestamp);
}
