/*
 * Builds a trust-all certificates change through ConfigEventFactory, supplying its header from a
 * function of the event name and its source from a supplier. It writes the result with Avro's
 * specific binary writer and reads it back with the matching reader. The test then checks that the
 * record and the header, timestamp, application type and payload flag it carries come back
 * unchanged.
 */
package com.syratec.avro.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.avro.config.certificates.CertificatesTrustAllOptionChangedEvent;
import com.syratec.avro.event.common.DesktopApplication;
import com.syratec.avro.event.common.EventHeader;
import com.syratec.avro.event.common.EventSource;
import com.syratec.avro.event.common.HostInfo;
import com.syratec.avro.event.common.NamedReference;
import com.syratec.dataservices.vccconfig.ConfigEventFactory;
import java.io.ByteArrayOutputStream;
import java.time.Instant;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.io.EncoderFactory;
import org.apache.avro.specific.SpecificDatumReader;
import org.apache.avro.specific.SpecificDatumWriter;
import org.junit.jupiter.api.Test;

/**
 * A configuration change as the config events publisher sends it: wrapped by ConfigEventFactory,
 * written in Avro binary form and read back.
 */
class ConfigChangeEventTest {

    @Test
    void trustAllOptionChangeIsWrappedAndSurvivesBinaryRoundTrip() throws Exception {
        // The header function receives the event name chosen by the factory, so asserting the name
        // later checks what the factory passed in, not a fixed value.
        ConfigEventFactory factory = new ConfigEventFactory(
                eventName -> EventHeader.newBuilder()
                        .setEventId("guid-1")
                        .setEventName(eventName)
                        .setEventTimestamp(Instant.ofEpochMilli(1_600_000_000_123L))
                        .setApplicationName("VCC_CONFIG")
                        .setDomainId("42")
                        .setHostInfo(HostInfo.newBuilder().setDataCenterId(3).setHostName("host-a").build())
                        .build(),
                () -> EventSource.newBuilder()
                        .setUser(NamedReference.newBuilder().setId("7").setName("admin").build())
                        .setAddress("127.0.0.1")
                        .setApplicationType(DesktopApplication.ADMINISTRATOR)
                        .build());

        // The payload object and the event type are passed separately; the expected header name
        // pairs the wrapper record name with the payload type.
        ConfigChangeEvent event = factory.newConfigChangeEvent(
                new CertificatesTrustAllOptionChangedEvent(true),
                EventType.CERTIFICATES_TRUST_ALL_OPTION_CHANGED_EVENT);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(out, null);
        new SpecificDatumWriter<>(ConfigChangeEvent.class).write(event, encoder);
        // The binary encoder buffers its output; without this flush `out` may hold few or no bytes
        // and the read below would fail.
        encoder.flush();
        // Passing null as the reuse argument makes the reader create a new record rather than fill
        // an existing one.
        ConfigChangeEvent read = new SpecificDatumReader<>(ConfigChangeEvent.class)
                .read(null, DecoderFactory.get().binaryDecoder(out.toByteArray(), null));

        // Equality of the whole record checks every field at once; the assertions below pin the
        // fields most likely to be mapped wrongly.
        assertEquals(event, read);
        assertEquals("ConfigChangeEvent.CertificatesTrustAllOptionChangedEvent", read.getHeader().getEventName());
        // The timestamp keeps its millisecond part (123) through the round trip.
        assertEquals(Instant.ofEpochMilli(1_600_000_000_123L), read.getHeader().getEventTimestamp());
        assertEquals(DesktopApplication.ADMINISTRATOR, read.getSource().getApplicationType());
        assertTrue(((CertificatesTrustAllOptionChangedEvent) read.getEvent()).getTrustAllCertificates());
    }
}
