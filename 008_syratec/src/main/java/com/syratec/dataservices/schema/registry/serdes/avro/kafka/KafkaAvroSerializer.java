/*
 * Turns an Avro record into the bytes Kafka stores. The first time each subject and schema pair is
 * seen, it registers the schema with the registry. configure must run before serialize: it stores
 * the registry URL with trailing slashes removed, and whether this instance serializes keys or
 * values. serialize builds the subject from the topic and looks the schema id up in a per-instance
 * cache. Only on a cache miss does register make the HTTP call; the id then goes to encode, which
 * writes the framed bytes. Each failure along the way reaches the caller as a
 * SerializationException.
 */
package com.syratec.dataservices.schema.registry.serdes.avro.kafka;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericContainer;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.io.EncoderFactory;
import org.apache.avro.specific.SpecificDatumWriter;
import org.apache.avro.specific.SpecificRecord;
import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Serializer;

/**
 * Kafka value serializer of the Avro dataservices events (the value.serializer of the Avro
 * dataservices subsystems). The record's schema is registered with the schema registry at
 * schema.registry.url under the subject "topic-value" (or "topic-key"), and the record is written
 * as a zero byte, the schema's 4-byte id and the record's Avro binary encoding.
 */
public class KafkaAvroSerializer implements Serializer<GenericContainer> {

    static final String SCHEMA_REGISTRY_URL_CONFIG = "schema.registry.url";
    static final byte MAGIC_BYTE = 0x0;

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Keys are the subject, a newline and the schema's JSON text, so one schema used by two topics
     * is registered once per subject. If register throws, computeIfAbsent stores nothing, and the
     * next record with that schema tries again.
     */
    private final Map<String, Integer> schemaIds = new ConcurrentHashMap<>();
    /**
     * One client per serializer, with a 10-second connect timeout; each request also sets its own
     * 30-second timeout.
     */
    private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    private String registryUrl;
    private boolean isKey;

    @Override
    public void configure(Map<String, ?> configs, boolean isKey) {
        Object url = configs.get(SCHEMA_REGISTRY_URL_CONFIG);
        // Strips every trailing slash, so a value ending in two slashes loses both. This keeps the
        // path joined in register to a single slash.
        this.registryUrl = url == null ? null : url.toString().replaceAll("/+$", "");
        this.isKey = isKey;
    }

    @Override
    public byte[] serialize(String topic, GenericContainer data) {
        // A null record gives null bytes and never contacts the registry.
        if (data == null) {
            return null;
        }
        Schema schema = data.getSchema();
        // For topic orders on a value serializer, the subject is orders-value; on a key
        // serializer, it is orders-key.
        String subject = topic + (isKey ? "-key" : "-value");
        // While register runs, ConcurrentHashMap blocks other threads asking for the same key.
        // Concurrent records with one schema therefore share a single HTTP call instead of each
        // registering.
        int id = schemaIds.computeIfAbsent(subject + '\n' + schema, key -> register(subject, schema));
        return encode(id, data);
    }

    /**
     * The wire form: the magic byte, the schema id and the Avro binary encoding of the record.
     */
    static byte[] encode(int schemaId, GenericContainer data) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(MAGIC_BYTE);
            // writeInt is big-endian, so id 5 becomes the bytes 00 00 00 05 and the Avro data
            // starts at offset 5.
            out.writeInt(schemaId);
            out.flush();
            // Generated SpecificRecord classes are written with SpecificDatumWriter; other
            // containers, such as a GenericRecord, use GenericDatumWriter.
            DatumWriter<Object> writer = data instanceof SpecificRecord
                    ? new SpecificDatumWriter<>(data.getSchema())
                    : new GenericDatumWriter<>(data.getSchema());
            // The encoder writes into the same stream right after the five header bytes; it is
            // flushed before the array is copied out.
            BinaryEncoder encoder = EncoderFactory.get().directBinaryEncoder(bytes, null);
            writer.write(data, encoder);
            encoder.flush();
            return bytes.toByteArray();
        } catch (IOException | RuntimeException e) {
            // Runtime failures of the writer, such as a value not matching its schema, are wrapped
            // too, so callers see only SerializationException.
            throw new SerializationException("Error serializing Avro message", e);
        }
    }

    /**
     * Registers the schema under the subject (the registry returns the id an equal schema already
     * has) and returns its id.
     */
    private int register(String subject, Schema schema) {
        // The URL is checked only when a registration is needed. A missing URL therefore does not
        // fail configure, and records whose ids are already cached still serialize.
        if (registryUrl == null || registryUrl.isEmpty()) {
            throw new SerializationException("No " + SCHEMA_REGISTRY_URL_CONFIG + " configured");
        }
        try {
            // The registry body holds the schema as a JSON string value, so the schema's own JSON
            // text is escaped inside it.
            String body = JSON.writeValueAsString(Map.of("schema", schema.toString()));
            // URLEncoder encodes for HTML forms, so a space in a topic name becomes a plus sign in
            // the path rather than %20.
            HttpRequest request = HttpRequest.newBuilder(
                            URI.create(registryUrl + "/subjects/" + URLEncoder.encode(subject, StandardCharsets.UTF_8) + "/versions"))
                    .timeout(Duration.ofSeconds(30))
                    .header("Content-Type", "application/vnd.schemaregistry.v1+json")
                    .POST(HttpRequest.BodyPublishers.ofString(body))
                    .build();
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            // Integer division checks for the 2xx range: 201/100 is 2 and passes, while 409/100 is
            // 4 and fails with the status and body.
            if (response.statusCode() / 100 != 2) {
                throw new SerializationException("Schema registry refused the schema of subject " + subject + ": "
                        + response.statusCode() + " " + response.body());
            }
            JsonNode id = JSON.readTree(response.body()).get("id");
            // canConvertToInt rejects a missing, non-numeric or out-of-range id, so intValue never
            // truncates a value.
            if (id == null || !id.canConvertToInt()) {
                throw new SerializationException("Schema registry returned no id for subject " + subject + ": " + response.body());
            }
            return id.intValue();
        } catch (IOException e) {
            throw new SerializationException("Error registering the schema of subject " + subject, e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the blocking send cleared when it threw, so code
            // further up the stack can still see it.
            Thread.currentThread().interrupt();
            throw new SerializationException("Interrupted while registering the schema of subject " + subject, e);
        }
    }
}
