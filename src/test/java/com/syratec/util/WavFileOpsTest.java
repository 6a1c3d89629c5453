/*
 * Builds small RIFF/WAVE files byte by byte and checks the repair of their chunks: an unfinished
 * recording whose size fields are zero, and a file with an extra dtmf chunk before the audio.
 * chunk writes one 8-byte header and its data, and wav puts fmt, the optional dtmf and a 4000-byte
 * data chunk under a RIFF header.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WavFileOpsTest {

	/**
	 * The declared size is written apart from the data, so a test can give a size that disagrees
	 * with the bytes that follow.
	 */
	private static void chunk(ByteArrayOutputStream out, String id, long declaredSize, byte[] data) {
		byte[] header = new byte[8];
		System.arraycopy(id.getBytes(StandardCharsets.US_ASCII), 0, header, 0, 4);
		RiffFile.writeUInt32(header, 4, declaredSize);
		out.write(header, 0, 8);
		out.write(data, 0, data.length);
	}

	/** 8 kHz mono u-law: 8000 bytes a second. */
	private static File wav(Path dir, long riffSize, long dataSize, boolean withDtmf) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// In the standard WAVE fmt layout: format code 7 at 0, 1 channel at 2, 8000 samples a
		// second at 4, 8000 bytes a second at 8, block align 1 at 12, 8 bits per sample at 14.
		byte[] fmt = new byte[16];
		fmt[0] = 7;
		fmt[2] = 1;
		RiffFile.writeUInt32(fmt, 4, 8000);
		RiffFile.writeUInt32(fmt, 8, 8000);
		fmt[12] = 1;
		fmt[14] = 8;
		chunk(body, "fmt ", 16, fmt);
		if (withDtmf) {
			chunk(body, "dtmf", 4, "1234".getBytes(StandardCharsets.US_ASCII));
		}
		chunk(body, "data", dataSize, new byte[4000]);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write("RIFF".getBytes(StandardCharsets.US_ASCII));
		byte[] size = new byte[4];
		// A negative riffSize asks for the true size, which counts "WAVE" (4 bytes) plus the body
		// after the size field.
		RiffFile.writeUInt32(size, 0, riffSize < 0 ? body.size() + 4 : riffSize);
		file.write(size);
		file.write("WAVE".getBytes(StandardCharsets.US_ASCII));
		file.write(body.toByteArray());
		File f = new File(dir.toFile(), "rec" + System.nanoTime() + ".wav");
		Files.write(f.toPath(), file.toByteArray());
		return f;
	}

	@Test
	void unfinishedRecordingIsRepairedAndThenCommitted(@TempDir Path dir) throws Exception {
		File f = wav(dir, 0, 0, false);
		assertFalse(RiffParser.isCommitted(f.getPath()));
		// 4000 data bytes at 8000 a second give 500 ms, even though the data size field says 0.
		assertEquals(500, RiffParser.getWaveLengthInMS(f.getPath()));
		assertTrue(WavFileOps.fixChunks(f));
		assertTrue(RiffParser.isCommitted(f.getPath()));
		// A second pass finds nothing to repair and reports false.
		assertFalse(WavFileOps.fixChunks(f));
	}

	@Test
	void dtmfChunkIsCutAndAudioKept(@TempDir Path dir) throws Exception {
		File f = wav(dir, -1, 4000, true);
		// Cutting dtmf reports RECOVERABLE; the data keeps its 4000 bytes and a second pass
		// reports GOOD.
		assertEquals(WavFileOps.WavChunksQuality.RECOVERABLE, WavFileOps.cutDTMF(f));
		RiffFile riff = new RiffFile(f);
		assertNull(riff.getChunk("dtmf"));
		assertEquals(4000, riff.getChunk("data").getLength());
		assertTrue(RiffParser.isCommitted(f.getPath()));
		assertEquals(WavFileOps.WavChunksQuality.GOOD, WavFileOps.cutDTMF(f));
	}
}
