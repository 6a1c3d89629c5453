/*
 * Adds publishing of a ready payload under a partition key.
 */
package com.syratec.dataservices.publisher;

public interface IVccDataservicesPublisher<T> extends IDataservicesPublisher<T> {
    void publish(String partitionKey, T payload);
}
