/*
 * Publishes protobuf events by turning each partition key, event and timestamp into a dataservices
 * message through the injected factory, then handing that message to a KafkaDataservicesPublisher.
 * Shutdown is passed straight to that publisher. The static newProtobufPublisher builds a
 * publisher for one provider, org and subsystem, reading the data center id from EJBUtils once at
 * build time. It pairs that publisher with a ProtobufMessageFactory for the same org.
 */
package com.syratec.dataservices.publisher;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.event.envelope.Five9Event;
import com.syratec.inf.interfaces.ClusterPropertiesUtils;
import com.syratec.inf.interfaces.EJBUtils;
import com.google.protobuf.Message;

import org.jboss.logging.Logger;

public class VccDataservicesProtobufPublisher<T, M> implements IVccDataservicesProtobufPublisher<T, M> {

    private final KafkaDataservicesPublisher<T> publisher;
    private IDataservicesProtobufMessageFactory<T,M> messageFactory;

    VccDataservicesProtobufPublisher(KafkaDataservicesPublisher<T> publisher, IDataservicesProtobufMessageFactory<T,M> messageFactory) {
        this.publisher = publisher;
        this.messageFactory = messageFactory;
    }

    public static VccDataservicesProtobufPublisher<Five9Event,Message> newProtobufPublisher(long providerId, long orgId, ClusterPropertiesUtils.Subsystem subsystem,
                                                                                            F9ThreadFactory threadFactory, String threadGroupName, Logger log) {
        final KafkaDataservicesPublisherFactory<Five9Event> publisherFactory = KafkaDataservicesPublisherFactory.<Five9Event>builder()
                .logger(log)
                .dataCenterId(EJBUtils.getCurrentDataCenterId())
                .providerId(providerId)
                .orgId(orgId)
                .subsystemName(subsystem.name())
                .threadFactory(threadFactory)
                .threadGroupName(threadGroupName)
                .build();
            // The same orgId configures both the publisher factory and the message factory, so
            // messages and their publisher agree on the org.
            return new VccDataservicesProtobufPublisher<>(publisherFactory.newPublisher(), new ProtobufMessageFactory(orgId));
    }

    @Override
    public void publish(String partitionKey, M event, long timeInMs) {
        // Builds the message first and then sends it through the overload below; any failure in
        // the factory means nothing is published.
        publish(messageFactory.newMessage(partitionKey, event, timeInMs));
    }

    /**
     * Lets callers that already hold a built message skip the factory, with no conversion on this
     * path.
     */
    public void publish(DataservicesMessage<T> msg) {
        publisher.publish(msg);
    }

    @Override
    public void shutdown() {
        publisher.shutdown();
    }
}
