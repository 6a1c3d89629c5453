/*
 * Checks that compressBase64 output decodes back to the same bytes, and that decompressBase64
 * refuses text that is not Base64 as well as Base64 of data that was never compressed. Also checks
 * that Base64.encode breaks lines unless DONT_BREAK_LINES is given, that decode accepts the broken
 * form, and that padding in the middle of the text is refused.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class CompressionTest {

	@Test
	void base64RoundTripAndPlainTextIsRejected() throws Exception {
		byte[] script = "var x = 1; // script".getBytes(StandardCharsets.UTF_8);
		assertArrayEquals(script, Compression.decompressBase64(Compression.compressBase64(script)));
		assertThrows(CompressionException.class, () -> Compression.decompressBase64("not compressed"));
		assertThrows(CompressionException.class, () -> Compression.decompressBase64(Base64.encode("plain")));
	}

	@Test
	void base64BreaksLongLinesUnlessAskedNotToAndDecodesEitherWay() {
		byte[] data = new byte[100];
		String broken = Base64.encode(data);
		assertEquals(77, broken.indexOf('\n') + 1);
		assertArrayEquals(data, Base64.decode(broken));
		assertEquals(-1, Base64.encode(data, Base64.DONT_BREAK_LINES).indexOf('\n'));
		assertThrows(IllegalArgumentException.class, () -> Base64.decode("ab=c"));
	}
}
