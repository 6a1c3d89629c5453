/*
 * Publishes each CalabrioEvent through a message publisher from the factory, while a shared
 * heartbeat provider tracks whether this domain is live. The constructor marks the domain active,
 * sets the core name and registers the provider with the publisher. Each write builds a routing
 * header and an ordered, nested message map for one event. close marks the domain inactive and
 * closes the publisher, so no write should follow it.
 */
package com.syratec.cti.calabrio;

import com.syratec.cti.calabrio.data.CalabrioEvent;
import com.syratec.cti.event.OutputStream;
import com.syratec.cti.event.OutputStreamException;
import com.syratec.messaging.publisher.IMessagePublisher;
import com.syratec.messaging.publisher.MessagePublisherFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class CalabrioOutputStream implements OutputStream<CalabrioEvent> {

  private static final Logger LOG = LoggerFactory.getLogger(CalabrioOutputStream.class);

  private final IMessagePublisher messagePublisher;
  private final long domainId;

  public CalabrioOutputStream(final String hostName, final long domainId) {
    this.domainId = domainId;

    final CalabrioHeartbeatMessageProvider hbProvider
        = CalabrioHeartbeatMessageProvider.getInstance();
    hbProvider.setDomainStatus(domainId, true);
    hbProvider.setCoreName(hostName);

    messagePublisher = MessagePublisherFactory.getPublisher();
    messagePublisher.registerHeartbeatProvider(hbProvider);
  }

  @Override
  public void write(final CalabrioEvent event) throws OutputStreamException {
    LOG.trace("trying to write {}", event);

    final Map<String, String> header = new HashMap<>();
    // The topic name and partition key hold brace placeholders whose names match the keys put
    // below: partner, type, domainId and callId.
    header.put("topic.name", "{partner}_{type}_{domainId}");
    header.put("partition.key", "{callId}");
    header.put("partner", "cal");
    header.put("type", "call");
    // The domainId header is taken from the event's tenant id, not from the domainId field given
    // to the constructor.
    header.put("domainId", String.valueOf(event.getTenantId()));
    header.put("callId",
        String.valueOf(event.getCall().getCallId()));

    try {
      messagePublisher.publish(header, toPublish(event));
    } catch (final Exception e) {
      throw new OutputStreamException(e);
    }
  }

  @Override
  public void close() {
    // The domain is reported down on the shared singleton before the publisher is closed.
    CalabrioHeartbeatMessageProvider.getInstance().setDomainStatus(domainId, false);
    messagePublisher.close();
  }

  private Map<String, Object> toPublish(final CalabrioEvent event) {
    // LinkedHashMap keeps insertion order, so iteration yields Id, Time, TenantId, then Payload,
    // and the payload yields EventType, Call, Party, Metadata.
    final Map<String, Object> message = new LinkedHashMap<>();
    message.put("Id", event.getId());
    message.put("Time", event.getTimestamp());
    message.put("TenantId", event.getTenantId());

    final Map<String, Object> payload = new LinkedHashMap<>();
    payload.put("EventType", event.getEventType());
    payload.put("Call", event.getCall());
    payload.put("Party", event.getParty());
    payload.put("Metadata", event.getMetadata());

    message.put("Payload", payload);
    return message;
  }
}
