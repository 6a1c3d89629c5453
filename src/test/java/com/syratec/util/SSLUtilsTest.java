/*
 * Loads the system store and checks store loading and merging: a blank path gives null, a missing
 * file throws IOException, and merging with null or with the same store leaves the entry count
 * unchanged.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.security.KeyStore;

import org.junit.jupiter.api.Test;

class SSLUtilsTest {

	@Test
	void mergesSystemStoreAndSkipsMissingOnes() throws Exception {
		KeyStore system = SSLUtils.loadSystemStore();
		assertNull(SSLUtils.loadStoreFromFile(" "));
		assertThrows(IOException.class, () -> SSLUtils.loadStoreFromFile("/nonexistent/store.jks"));
		KeyStore merged = SSLUtils.mergeStores(system, null);
		assertEquals(system.size(), merged.size());
		assertEquals(system.size(), SSLUtils.mergeStores(system, system).size()); // same certs, no duplicates
	}
}
