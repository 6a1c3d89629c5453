/*
 * Publishes Avro SpecificRecordBase events: each partition key and event pair becomes a
 * dataservices message through the injected factory and goes to a KafkaDataservicesPublisher.
 * Shutdown is passed straight to that publisher. The static newAvroPublisher configures the
 * publisher for one provider, org and subsystem, reading the data center id from EJBUtils once at
 * build time. It pairs that publisher with an AvroMessageFactory.
 */
package com.syratec.dataservices.publisher;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.inf.interfaces.ClusterPropertiesUtils;
import com.syratec.inf.interfaces.EJBUtils;

import org.apache.avro.specific.SpecificRecordBase;
import org.jboss.logging.Logger;

public class VccDataservicesPublisher<T> implements IVccDataservicesPublisher<T> {

    private final KafkaDataservicesPublisher<T> publisher;
    private final IDataservicesMessageFactory<T> messageFactory;

    VccDataservicesPublisher(KafkaDataservicesPublisher<T> publisher, IDataservicesMessageFactory<T> messageFactory) {
        this.publisher = publisher;
        this.messageFactory = messageFactory;
    }

    public static VccDataservicesPublisher<SpecificRecordBase> newAvroPublisher(long providerId, long orgId, ClusterPropertiesUtils.Subsystem subsystem,
                                                                                F9ThreadFactory threadFactory, String threadGroupName, Logger log) {
        final KafkaDataservicesPublisherFactory<SpecificRecordBase> publisherFactory = KafkaDataservicesPublisherFactory.<SpecificRecordBase>builder()
                .logger(log)
                .dataCenterId(EJBUtils.getCurrentDataCenterId())
                .providerId(providerId)
                .orgId(orgId)
                .subsystemName(subsystem.name())
                .threadFactory(threadFactory)
                .threadGroupName(threadGroupName)
                .build();
        // Unlike the protobuf publisher, the message factory here takes no org id, so orgId
        // reaches only the publisher configuration.
        return new VccDataservicesPublisher<>(publisherFactory.newPublisher(), new AvroMessageFactory());
    }

    @Override
    public void publish(String partitionKey, T event) {
        // Unlike the protobuf variant, the caller passes no timestamp; the message is built from
        // the key and event alone.
        publish(messageFactory.newMessage(partitionKey, event));
    }

    public void publish(DataservicesMessage<T> msg) {
        publisher.publish(msg);
    }

    @Override
    public void shutdown() {
        publisher.shutdown();
    }
}
