/*
 * Builds a keyed message whose payload type matches the input type.
 */
package com.syratec.dataservices.publisher;

interface IDataservicesMessageFactory<T> {
    DataservicesMessage<T> newMessage(String partitionKey, T payload);
}
