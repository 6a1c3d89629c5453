package com.syratec.dataservices.publisher;

/**
 * Publishes messages to the dataservices messaging until it is shut down.
 */
public interface IDataservicesPublisher<T> {

    /**
     * Stops publishing and releases the publisher's resources.
     */
    void shutdown();
}
