package com.syratec.dataservices.publisher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class KafkaDataservicesPublisherTest {

	/**
	 * The cluster properties of a subsystem carry placeholders; the producer gets the current
	 * brokers, registry and org id in their place.
	 */
	@Test
	void placeholdersOfTheClusterPropertiesAreFilledIn() {
		Properties cluster = new Properties();
		cluster.setProperty("client.id", "vcc_cdr_avro_{orgId}");
		cluster.setProperty("bootstrap.servers", "{bootstrap.servers}");
		cluster.setProperty("schema.registry.url", "{schema.registry.url}");
		cluster.setProperty("topic.name", "org_{orgId}_raw");

		// 42 replaces every {orgId}. The broker list and the registry URL replace their
		// placeholders whole, with commas kept.
		Properties producer = KafkaDataservicesPublisher.producerProperties(cluster, 42L, "k1:9092,k2:9092", "http://localhost:8081");

		// {orgId} is filled in inside a longer value, not only when it is the whole value.
		assertEquals("vcc_cdr_avro_42", producer.getProperty("client.id"));
		assertEquals("k1:9092,k2:9092", producer.getProperty("bootstrap.servers"));
		assertEquals("http://localhost:8081", producer.getProperty("schema.registry.url"));
		assertEquals("org_42_raw", producer.getProperty("topic.name"));
	}
}
