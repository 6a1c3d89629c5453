/*
 * Checks how FTTaskBufferId behaves as a HashMap key. A file-request id built from one credentials
 * row must find the buffer registered under an id made for a set of rows that includes that row,
 * and only under the same domain. For recording ids, the name takes part in both equals and
 * hashCode.
 */
package com.syratec.inf.fileTransfer.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.syratec.inf.fileTransfer.common.FTCredentials;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FTTaskBufferIdTest {

	/**
	 * Every call yields the same FTP host, user, password and port 21; only the database id
	 * differs, so ids built from these credentials differ only in that row id.
	 */
	private static FTCredentials credentials(long dbId) {
		FTCredentials c = new FTCredentials(FTCredentials.Protocol.FTP, "ftp.example.com", "user", "secret", null, 21);
		c.setId(dbId);
		return c;
	}

	/**
	 * A file request names only its credentials and domain: it must reach the buffer made for the
	 * slice of credentials rows that hold the same credentials.
	 */
	@Test
	void fileRequestFindsTheBufferOfItsCredentialsSlice() {
		Map<FTTaskBufferId, String> buffers = new HashMap<>();
		// The slice id uses row 7's credentials, domain 3 and the row set {7, 8}.
		FTTaskBufferId slice = FTTaskBufferId.getDBFileRequest(credentials(7L), 3L, new LinkedHashSet<>(Arrays.asList(7L, 8L)));
		buffers.put(slice, "slice buffer");

		FTTaskBufferId request = FTTaskBufferId.getDBFileRequest(credentials(8L), 3L);
		// The lookup is built from row 8, not the slice's own row 7, yet it finds the slice's
		// entry; getId still reports 8, the row it was built from.
		assertSame("slice buffer", buffers.get(request));
		assertEquals(8L, request.getId());
		// The same row under domain 4 finds nothing, so the domain is part of the key.
		assertEquals(null, buffers.get(FTTaskBufferId.getDBFileRequest(credentials(8L), 4L)));
	}

	@Test
	void nameIsPartOfARecordingBuffersIdentity() {
		FTTaskBufferId registered = new FTTaskBufferId(FTTaskBufferId.AccessType.DB_RECORDINGS,
				FTTaskBufferId.GroupType.DOMAIN, 3L, "acme", 3L);
		FTTaskBufferId lookup = new FTTaskBufferId(FTTaskBufferId.AccessType.DB_RECORDINGS,
				FTTaskBufferId.GroupType.DOMAIN, 3L, 3L);
		// The two ids differ only in the name, which the first one has and the second lacks until
		// setName.
		assertNotEquals(registered, lookup);
		lookup.setName("acme");
		assertEquals(registered, lookup);
		assertEquals(registered.hashCode(), lookup.hashCode());
	}
}
