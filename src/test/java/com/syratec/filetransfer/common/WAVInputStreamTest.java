package com.syratec.filetransfer.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class WAVInputStreamTest {

	/**
	 * Little-endian 32-bit write, lowest byte first, as RIFF requires.
	 */
	private static void le32(ByteArrayOutputStream out, long v) {
		out.write((int) (v & 0xff));
		out.write((int) ((v >> 8) & 0xff));
		out.write((int) ((v >> 16) & 0xff));
		out.write((int) ((v >> 24) & 0xff));
	}

	/** 8 kHz mono 8-bit PCM with the given data bytes. */
	private static InputStream wav(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
		// RIFF size counts everything after these 8 bytes: 4 ("WAVE") + 8 + 16 (fmt) + 8 (data
		// header) + data, e.g. 39 for 3 data bytes.
		le32(out, 4 + 8 + 16 + 8 + data.length);
		out.writeBytes("WAVE".getBytes(StandardCharsets.US_ASCII));
		out.writeBytes("fmt ".getBytes(StandardCharsets.US_ASCII));
		le32(out, 16);
		// Format tag 1 (PCM) and 1 channel, each as a little-endian 16-bit value.
		out.writeBytes(new byte[] {1, 0, 1, 0});
		le32(out, 8000);
		// Byte rate: 8000 samples × 1 channel × 1 byte = 8000.
		le32(out, 8000);
		// Block align 1, then 8 bits per sample.
		out.writeBytes(new byte[] {1, 0, 8, 0});
		out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
		le32(out, data.length);
		out.writeBytes(data);
		return new ByteArrayInputStream(out.toByteArray());
	}

	/** An input with an empty data chunk in the middle does not end the merged stream. */
	@Test
	void emptyInputInTheMiddleKeepsLaterInputs() throws Exception {
		try (WAVInputStream in = new WAVInputStream(
				wav(new byte[] {1, 2, 3}), wav(new byte[0]), wav(new byte[] {4, 5}))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads byte by byte, so the merged stream has to cross each input boundary, including
			// the empty one.
			for (int b; (b = in.read()) != -1; ) {
				out.write(b);
			}
			byte[] all = out.toByteArray();
			// 44-byte header of the first input, then the data of every input
			assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Arrays.copyOfRange(all, 44, all.length));
		}
	}
}
