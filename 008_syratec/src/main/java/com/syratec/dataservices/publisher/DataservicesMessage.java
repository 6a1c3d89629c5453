package com.syratec.dataservices.publisher;

/**
 * A message for the dataservices messaging: its payload and the key that chooses its partition.
 */
public interface DataservicesMessage<T> {

    T getPayload();

    /**
     * Records with the same key go to the same partition, which keeps their order.
     */
    String getPartitionKey();
}
